/*
 * Fills the About screen with texts and icons that depend on whether StartActivity.ac reports SPA
 * mode. In SPA mode the heart block, its divider and the info icons are hidden, and fixed
 * view-mode texts are used. Otherwise the heart block is shown and the captions come from
 * StartActivity.ac.namesForFitness. The back label and the back key both close the screen with the
 * same slide-right animation.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;

public class About extends Activity {
    LinearLayout layoutHeart;
    LinearLayout dividerHeart;
    LinearLayout abLayoutInfoIcons;
    TextView tvBackAbout;
    ImageView abImageMenuLeft, abImageMenuRight;
    TextView abHProg, abTProg, abHInstr, abTInstr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);


        layoutHeart = (LinearLayout)findViewById(R.id.layoutHeart);
        dividerHeart = (LinearLayout)findViewById(R.id.dividerHeart);

        //Текст, иконки разделов меню в About
        abImageMenuLeft = (ImageView)findViewById(R.id.abImageMenuLeft);
        abHProg = (TextView)findViewById(R.id.abHProg);
        abTProg = (TextView)findViewById(R.id.abTProg);
        abImageMenuRight = (ImageView)findViewById(R.id.abImageMenuRight);
        abHInstr = (TextView)findViewById(R.id.abHInstr);
        abTInstr = (TextView)findViewById(R.id.abTInstr);
        abLayoutInfoIcons = (LinearLayout)findViewById(R.id.abLayoutInfoIcons);

        // abLayoutInfoIcons is only hidden in this branch. The else branch does not touch it, so
        // outside SPA mode it keeps the visibility set in the layout.
        if(StartActivity.ac.isNowSPA()) {
            abLayoutInfoIcons.setVisibility(View.GONE);
            layoutHeart.setVisibility(View.GONE);
            dividerHeart.setVisibility(View.GONE);
            abImageMenuLeft.setImageResource(R.drawable.left_spa_128);
            abImageMenuRight.setImageResource(R.drawable.right_spa_128);

            abHProg.setText("Вид просмотра");
            abTProg.setText("Выбор варианта просмотра");
            abHInstr.setText("Услуги / Мастера");
            abTInstr.setText("Просмотр по услугам или мастерам");
        } else {
            layoutHeart.setVisibility(View.VISIBLE);
            dividerHeart.setVisibility(View.VISIBLE);
            abImageMenuLeft.setImageResource(R.drawable.document_black_128);
            abImageMenuRight.setImageResource(R.drawable.messenger_black_128);

            // Reads indices 1, 3, 5 and 7 of namesForFitness, so the array needs at least eight
            // entries. MessageFormat and String.format build the same text here: an entry X gives
            // "Выбор по X".
            abHProg.setText(StartActivity.ac.namesForFitness[1]);
            abTProg.setText(MessageFormat.format("Выбор по {0}", StartActivity.ac.namesForFitness[3]));
            abHInstr.setText(StartActivity.ac.namesForFitness[5]);
            abTInstr.setText(String.format("Выбор по %s", StartActivity.ac.namesForFitness[7]));
        }


        tvBackAbout = (TextView)findViewById(R.id.tvBackAbout);
        tvBackAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.this.finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
