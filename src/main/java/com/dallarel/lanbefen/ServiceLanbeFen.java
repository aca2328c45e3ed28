/*
 * Background service that asks User.getSurveyNum_rh for the survey count of Global.User.username.
 * When the call succeeds with a count above zero, it posts notification 1, opening ViewSurvey if
 * logged in or ViewLogin otherwise. firstTime runs one check immediately and is called from both
 * onCreate and onStart. Each check ends by starting ScheduleCheckThread, which queues message 1 on
 * handler for 30 minutes later. Handler case 1 repeats the check and reschedules, so the checks
 * form a chain until onDestroy removes the pending message.
 */
package com.dallarel.lanbefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;

/*
 * background service
 * 
 * checks the number of surveys when started, after that, it checks again every 30 minutes
 */
public class ServiceLanbeFen extends Service {
	private BinderLanbeFen _binder;

	/**
	 * Hands the enclosing service instance to a client that holds this binder.
	 */
	public class BinderLanbeFen extends Binder {
		ServiceLanbeFen getService(){
			return ServiceLanbeFen.this;
		}
	} 
	
	@Override 
	public IBinder onBind(Intent intent) { 
		return _binder; 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// On the first start both onCreate and onStart run, so two checks happen back to back.
		firstTime();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
		
		firstTime();
	}
	
	@Override
	public void onDestroy() {
		// Dropping the pending message 1 stops the 30-minute chain.
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
        /**
         * Created in a field initializer without a Looper argument, so it is bound to the thread
         * that constructs the service, and the survey check in handleMessage runs on that thread.
         */
        Handler handler = new Handler(){
            @Override

            public void handleMessage(Message msg) {
            
            	switch(msg.what){
                    //定时检查调查数量
                    case 1:{

                    	// Same check as firstTime, except that the ViewSurvey intent here also
                    	// carries NEW_TASK and CLEAR_TOP.
                    	User user = new User();
                    	ResultHead rh = null;
                    	try{
                    		// An exception leaves rh null, so no notification is posted, but the
                    		// rescheduling below still runs and the chain continues.
                    		rh = user.getSurveyNum_rh(Global.User.username);
                    	}
                    	catch(Exception e){
                    		e.printStackTrace();
                    	}
                    	if (rh!=null && rh.getSuccess()==1) { 
                    		// The count is read from the same User object after the call, so it
                    		// relies on getSurveyNum_rh having stored it there.
                    		int number = user.getNumber();
                    		if (number>0) {
                        		NotificationManager nm = (NotificationManager) 
                				getSystemService(NOTIFICATION_SERVICE);
                        		
		                		Notification n = new Notification(
		            			R.drawable.icon_status,
		            			"天会新调查",
		            			System.currentTimeMillis());
		                		
		                		//新建notification内容
		                		if (Global.User.is_login) {
			                		n = latestEventInfo(n, getApplicationContext(),
			        				"您有"+number+"个调查", "",
									PendingIntent.getActivity(
			        				ServiceLanbeFen.this,
			        				0,
			        				new Intent(ServiceLanbeFen.this, ViewSurvey.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP), 0));
		                		} else {
			                		n = latestEventInfo(n, getApplicationContext(),
			        				"您有"+number+"个调查", "",
									PendingIntent.getActivity(
			        				ServiceLanbeFen.this,
			        				0,
			        				new Intent(ServiceLanbeFen.this, ViewLogin.class),
			        				0));

		                		}
		                		
		                		//config当前notification
		                		{
		                			n.icon = R.drawable.icon_status;
		                			// AUTO_CANCEL removes the notification when tapped and
		                			// DEFAULT_SOUND adds the default sound; they are set on the
		                			// object returned by latestEventInfo.
		                			n.flags |= Notification.FLAG_AUTO_CANCEL;
		                			n.defaults |= Notification.DEFAULT_SOUND;
		                		}
		                		// The fixed id 1 makes each new count replace the earlier
		                		// notification instead of adding another.
		                		nm.notify(1, n);               			
                    		}
                    	}
                		// Each handled check queues the next one, 30 minutes later.
                		new ScheduleCheckThread().start();
                	}                    
                	break;                  
                default:
                	break;
            }
            
            super.handleMessage(msg);
        }
    };

    /**
     * 
     * 30分钟后发送下一次检查的消息
     *
     */
    public class ScheduleCheckThread extends Thread{
            @Override
        public void run() {	
        	try {

        		// sendMessageDelayed returns at once, and handler gets the message 1000*60*30 =
        		// 1,800,000 ms (30 minutes) later. A check still pending is dropped first, so
        		// there is one chain however often the service is started.
        		Message message = new Message();
        		message.what = 1;
        		handler.removeMessages(1);
        		handler.sendMessageDelayed(message, 1000 * 60 * 30);
        	} catch(Exception e) {
        		
        	}
        	
            
        }       
    }	
	
	/**
	 * Runs a check at once and (re)starts the 30-minute chain. It is called from both onCreate
	 * and onStart.
	 */
	private void firstTime(){
		User user = new User();
    	ResultHead rh = null;
    	try{
    		rh = user.getSurveyNum_rh(Global.User.username);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	if (rh!=null && rh.getSuccess()==1) { 
    		int number = user.getNumber();
    		if (number>0) {
        		NotificationManager nm = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE);
        		
        		Notification n = new Notification(
    			R.drawable.icon_status,
    			"天会新调查",
    			System.currentTimeMillis());
        		
        		//新建notification内容
        		if (Global.User.is_login) {
	        		n = latestEventInfo(n, getApplicationContext(),
    				"您有"+number+"个调查", "",
							PendingIntent.getActivity(
    				ServiceLanbeFen.this,
    				0,
    				new Intent(ServiceLanbeFen.this, ViewSurvey.class),
    				0));
        		} else {
	        		n = latestEventInfo(n, getApplicationContext(),
    				"您有"+number+"个调查", "",
							PendingIntent.getActivity(
    				ServiceLanbeFen.this,
    				0,
    				new Intent(ServiceLanbeFen.this, ViewLogin.class),
    				0));

        		}
        		
        		//config当前notification
        		{
        			n.icon = R.drawable.icon_status;
        			n.flags |= Notification.FLAG_AUTO_CANCEL;
        			n.defaults |= Notification.DEFAULT_SOUND;
        		}
        		nm.notify(1, n);               			
    		}
    	}
		new ScheduleCheckThread().start();
	}

	// setLatestEventInfo 在 API 23 被去掉了: 用 Notification.Builder 生成同样的通知
	private Notification latestEventInfo(Notification n, Context context, String title, String text, PendingIntent intent) {
		// Only the icon, ticker text and time are copied from n into a Builder-built notification,
		// with the given title, text and intent; n's flags and defaults are not copied, so callers
		// set them on the result.
		return new Notification.Builder(context).setSmallIcon(n.icon).setTicker(n.tickerText).setWhen(n.when)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}
}
