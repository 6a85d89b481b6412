/*
 * Background service that, when created, stores the device's Android ID in imeiService and
 * schedules a repeating wake-up broadcast to RepeatingServiceCode. The broadcast first fires 15
 * seconds later and then repeats every INTERVAL. It also loads the private file aboutclub.txt into
 * the static serviceNumClub, and each start command reloads that file. START_STICKY asks the
 * system to recreate the service if it is killed. Destroying the service cancels the alarm by
 * rebuilding a PendingIntent with the same target class and request code.
 */
package com.cyvivo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Timer;

public class MessageService extends Service
{
	public static String serviceNumClub;
	/**
	 * Number of chars taken per read in serviceReadFile; a longer file is read in several passes
	 * and joined.
	 */
	private static final int READ_BLOCK_SIZE = 100;

	public static Timer mTimer;
	public static NotificationManager nm;
	/**
	 * Equals 10,800,000 milliseconds, the repeat period given to setRepeating.
	 */
	public static final int INTERVAL = 1000 * 60 * 60 * 3; // 3 hr
	public static String imeiService;
	AlarmManager alarmManager;
	/**
	 * onCreate and onDestroy must build the PendingIntent with this same code and target so that
	 * cancel matches the scheduled alarm.
	 */
	int REQUEST_CODE = 11223344;

	@SuppressLint("HardwareIds")
	@Override
	public void onCreate()
	{
		try {
			imeiService = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception e) {
			// If the lookup throws, an empty string is stored so later readers never get null from
			// this path.
			imeiService = "";
		}
		Intent myIntent = new Intent(MessageService.this,  RepeatingServiceCode.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MessageService.this, REQUEST_CODE,myIntent, 0);

		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

		// RTC_WAKEUP uses wall-clock time and wakes the device; the first run is at now plus
		// 15,000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*15,
			INTERVAL, pendingIntent);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		serviceReadFile();
	}

	public void serviceReadFile()
	{
		try
		{
			FileInputStream inputStream = openFileInput("aboutclub.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			char[] inputBuffer = new char[READ_BLOCK_SIZE];
			String s = "";
			int charRead;
			// read returns -1 at end of stream, which ends the loop; a 250-char file is read as
			// 100, 100, then 50 chars.
			while ((charRead = inputStreamReader.read(inputBuffer))>0)
			{
				// char to string conversion
				s += String.copyValueOf(inputBuffer, 0, charRead);
			}
			inputStreamReader.close();
			// If opening or reading throws, this assignment is skipped and serviceNumClub keeps
			// its previous value.
			serviceNumClub = s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		serviceReadFile();
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if (alarmManager!= null)
		{
			Intent intent = new Intent(MessageService.this, RepeatingServiceCode.class);
			alarmManager.cancel(PendingIntent.getBroadcast(MessageService.this, REQUEST_CODE, intent, 0));
		}
	}

	/**
	 ** Печа́ть (вывод отладочных сообщений) в консоль
	 ** @param message - Выводимое сообщение
	 **/
	public static void
	pr(String message)
	{
		System.out.println(message);
	}
}
