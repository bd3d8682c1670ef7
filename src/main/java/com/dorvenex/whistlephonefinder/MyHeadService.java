/*
 * Shows a floating image over other apps for as long as this service runs, and tapping it pauses
 * MainActivity.ring if it is playing. onCreate builds the view and adds it to the window manager,
 * and onDestroy removes it again, so these two calls bracket the overlay's life. onBind returns
 * null, so the service cannot be bound and is driven only by start and stop requests.
 */
package com.dorvenex.whistlephonefinder;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class MyHeadService extends Service 
{

	/**
	 * Kept from onCreate so that onDestroy removes the same view through the same manager.
	 */
	private WindowManager windowManager;
    private ImageView chatHead;

    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	
    	try
    	{
	        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	
	        chatHead = new ImageView(this);
	        chatHead.setImageResource(R.drawable.chat_head);        
	       	
	        // Tapping the floating head pauses the ringing sound
	        chatHead.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					try
					{
				        // Any failure here, such as ring not yet being assigned, is caught below,
				        // so a tap never ends the service.
				        if(MainActivity.ring.isPlaying())
				        	MainActivity.ring.pause();

					}
					catch(Exception e)
					{
		            	e.printStackTrace();
					}
				}
			});
	        
		    // TYPE_PHONE places the view above other apps, and FLAG_NOT_FOCUSABLE sends key input
		    // to the window underneath while taps still reach the image.
		    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		            WindowManager.LayoutParams.WRAP_CONTENT,
		            WindowManager.LayoutParams.WRAP_CONTENT,
		            WindowManager.LayoutParams.TYPE_PHONE,
		            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		            PixelFormat.TRANSLUCENT);

		    params.gravity = Gravity.CENTER;
		    // With CENTER gravity, x and y are offsets from the screen centre, so the head sits
		    // 100 pixels below the centre.
		    params.x = 0;
		    params.y = 100;
		    
	        windowManager.addView(chatHead, params);
    	}
    	catch(Exception e)
    	{
        	e.printStackTrace();
    	}
    }
    
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
        try
        {
        	// chatHead stays null if onCreate failed before creating it, so removal is skipped; if
        	// only addView failed, removeView throws and the catch below prints it.
        	if (chatHead != null)
        		windowManager.removeView(chatHead);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
}
