/*
 * Shows a login-session countdown in a TextView. The constructor turns a login timestamp in
 * seconds into milliseconds, then adds the timer length to get the logout instant. startTimer runs
 * an Android CountDownTimer that ticks once a second. Each tick rewrites the label with the
 * remaining time, and the colour and wording change in the last ten seconds and again at finish.
 */
package com.dalrezo.timer;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.dalrezo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LoginTimer {

	Context context;
	Activity activity;
	
	long timerLengthMilliSecs;
	long timeStampMilliSecsTologout;
	long loginTimeStampMilliSecs;
	
	Date timeToLogout;
	
	public LoginTimer(Activity activity, Context context, long timerLengthMilliSecs, long loginTimeStamp)
	{
		this.context=context;
		this.activity=activity;
		this.timerLengthMilliSecs = timerLengthMilliSecs;
		this.loginTimeStampMilliSecs= loginTimeStamp*1000; //converts seconds to milliseconds.
	
		// Example: loginTimeStamp 1000 s and a 60000 ms length give 1000000 + 60000 = 1060000 ms.
		this.timeStampMilliSecsTologout = loginTimeStampMilliSecs+timerLengthMilliSecs;
	    timeToLogout = new Date(timeStampMilliSecsTologout);
		
	}
	
	public void getStartTime_TimeStamp()
	{
		
	}
	
	public void stopTimer()
	{
		
	}
	
	public void startTimer(final TextView loginTimer){
		
		System.out.println("starting timer...");
        new CountDownTimer(timerLengthMilliSecs, 1000) {
        	
        	String dateFormatted;
        	
            @Override
            public void onTick(long millisUntilFinished) {
               
                // The field itself is reduced instead of using millisUntilFinished, so it holds
                // the remaining time from here on, e.g. 60000 becomes 59000 on the first tick; a
                // second startTimer call starts from what is left.
                timerLengthMilliSecs = timerLengthMilliSecs - 1000;
                // the time left, formatted as HH:mm:ss in UTC so that no time zone shifts it
                Date timediff = new Date(timerLengthMilliSecs);
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				dateFormatted = formatter.format(timediff); 
                
				// More than 10000 ms left keeps the OK colour and text; 10000 or less switches to
				// the warning, e.g. 11000 is OK and 10000 is expiring.
				if(timerLengthMilliSecs>10000) 
				{
					loginTimer.setTextColor(context.getResources().getColor(R.color.loginTimerOk));
					loginTimer.setText(Html.fromHtml("<b>Active Session:</b> "+dateFormatted));
				}
				else
				{
					loginTimer.setTextColor(context.getResources().getColor(R.color.loginTimerNotOk));
					loginTimer.setText(Html.fromHtml("<b>Session Expiring Soon:</b> "+dateFormatted));
				}
        }
            @Override
            public void onFinish()
            {
            	loginTimer.setTextColor(context.getResources().getColor(R.color.loginTimerNotOk));
				// dateFormatted still holds the text from the last tick, and is null if no tick
				// ran before finishing.
				loginTimer.setText(Html.fromHtml("<b>Session Expired:</b> "+dateFormatted));
            }
        }.start();
		
	}
	
}
