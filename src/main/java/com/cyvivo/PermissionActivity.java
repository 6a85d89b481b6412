/*
 * Acts as a short-lived entry screen. Unless launched with the finish extra, it shows the
 * permissions layout, starts StartActivity and then closes itself whenever it resumes. It also
 * provides a static check that every listed runtime permission is granted, and a non-cancelable
 * dialog that either sends the user to this app's system settings page or closes the screen. The
 * dialog is kept in a field, so a second call dismisses the old one before showing a new one.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

public class PermissionActivity extends Activity {

    // разрешения, которые нужны приложению
    public static String[] PERMISSIONS;
    public AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "finish" extra closes this screen and starts nothing.
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }
        setContentView(R.layout.permissions);
        // Because onResume calls finish, this screen closes right after this launch, while the
        // started StartActivity stays.
        startActivity(new Intent(getApplicationContext(), StartActivity.class));
    }


    // проверяем есть ли у нас доступ
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array skips the check and returns true, as does an empty array;
        // the first permission not granted returns false.
        if ((context != null) && (permissions != null)) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // запросить разрешения
                    return false;
                }
            }
        }
        // уже все разрешено
        return true;
    }



    public void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Откройте доступ ко всем разрешениям!");
        builder.setIcon(R.drawable.kraftlogo32);
        builder.setCancelable(false);
        builder.setMessage("\n" +
                "Для поддержки новой политики Google и работоспособности приложения, требуется открыть доступ ко всем разрешениям.\n\n" +
                "Выполните следующие действия:\n\n" +
                "1). нажмите \"Настройки\" и дождитесь появления экрана \"Сведения о приложении\";\n\n" +
                "2). выберите пункт меню: \"Разрешения\", нажмите на него и в появившемся списке, откройте доступ ко всем разрешениям.\n\n" +
                "В случае отказа в доступе любого разрешения, приложение завершит свою работу." +

                "\n\n\n\n\n" + "\n\n\n\n\n" + "\n\n\n\n\n" +
                "(c) \"ООО Пример Девелопмент\" 2020");
        builder.setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAppSettings();
                PermissionActivity.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton("Выход", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissionActivity.this.finish();
            }
        });
        // Any dialog left from an earlier call is dismissed first, so only one is on screen.
        if (PermissionActivity.this.dialog != null) {
            PermissionActivity.this.dialog.dismiss();
            PermissionActivity.this.dialog = null;
        }
        PermissionActivity.this.dialog = builder.create();

        // затемнение фона под диалогом
        WindowManager.LayoutParams p = PermissionActivity.this.dialog.getWindow().getAttributes();
        // dimAmount runs from 0 for no dimming to 1 for fully dark; the window is only reachable
        // after create.
        p.dimAmount = 0.4f;
        PermissionActivity.this.dialog.getWindow().setAttributes(p);
        PermissionActivity.this.dialog.setCanceledOnTouchOutside(false);
        // If show throws, the stack trace is printed, a short restart message is shown through
        // StartActivity.ac and the screen closes.
        try {
            PermissionActivity.this.dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            StartActivity.ac.showMessage(this, "CRAFT\nПерезапустите приложение!", Toast.LENGTH_SHORT, Gravity.CENTER);
            finish();
        }
    }

    // открываем доступ к настройкам приложения
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recent apps list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 1);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
