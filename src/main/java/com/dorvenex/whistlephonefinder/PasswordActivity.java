/*
 * Sets or changes the app password, kept as an int in MyBoolean.AppPassword. When
 * SetPasswordBoolean says a password exists, the current-password field is shown and must match
 * before managePassword runs; otherwise managePassword runs straight away. managePassword checks
 * that both new fields are filled and equal, then stores the value and marks a password as set.
 * Each failed check first calls hidingWrongMessages, so only one error text is visible, and then
 * shows and animates the relevant one.
 */
package com.dorvenex.whistlephonefinder;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordActivity extends Activity{

	Animation appear;
	
	LinearLayout wall;
	
	TextView Enter_Current_Password_Title, Enter_New_Password_Title, ReEnter_New_Password_Title, 
		Current_Password_Wrong, ReEnter_New_Password_Wrong, Enter_New_Password_Wrong;
	EditText Enter_Current_Password, Enter_New_Password, ReEnter_New_Password;
	Button Continue, Cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_activity);
		
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"hamah.ttf");
		
		appear = AnimationUtils.loadAnimation(this, R.anim.appear);
		
		wall = (LinearLayout) findViewById(R.id.wall);
		
		Enter_Current_Password_Title = (TextView) findViewById(R.id.Enter_Current_Password_Title);
		Enter_New_Password_Title = (TextView) findViewById(R.id.Enter_New_Password_Title);
		ReEnter_New_Password_Title = (TextView) findViewById(R.id.ReEnter_New_Password_Title);
		
		Current_Password_Wrong = (TextView) findViewById(R.id.Current_Password_Wrong);
		ReEnter_New_Password_Wrong = (TextView) findViewById(R.id.ReEnter_New_Password_Wrong);
		Enter_New_Password_Wrong = (TextView) findViewById(R.id.Enter_New_Password_Wrong);
		
		Enter_Current_Password = (EditText) findViewById(R.id.Enter_Current_Password);
		Enter_New_Password = (EditText) findViewById(R.id.Enter_New_Password);
		ReEnter_New_Password = (EditText) findViewById(R.id.ReEnter_New_Password);

		Continue = (Button) findViewById(R.id.Continue);
		Cancel = (Button) findViewById(R.id.Cancel);
		
		Enter_Current_Password_Title.setTypeface(typeFace);
		Enter_New_Password_Title.setTypeface(typeFace);
		ReEnter_New_Password_Title.setTypeface(typeFace);

		Current_Password_Wrong.setTypeface(typeFace);
		ReEnter_New_Password_Wrong.setTypeface(typeFace);
		Enter_New_Password_Wrong.setTypeface(typeFace);

		Continue.setTypeface(typeFace);
		Cancel.setTypeface(typeFace);
		
		hidingWrongMessages();
		
		
		try
		{
			// wall appears together with the current-password field, and both are shown only when
			// a password already exists.
			if (MyBoolean.SetPasswordBoolean)
			{
				Enter_Current_Password.setVisibility(View.VISIBLE);
				Enter_Current_Password_Title.setVisibility(View.VISIBLE);
				wall.setVisibility(View.VISIBLE);
			}
			else
			{
				Enter_Current_Password.setVisibility(View.GONE);				
				Enter_Current_Password_Title.setVisibility(View.GONE);
				wall.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		
		
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	finish();				
			}
		});
		
		Continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	try
		    	{
			    	if (MyBoolean.SetPasswordBoolean)
			    	{
			    		// matches("") is true only for empty text; a field holding spaces passes
			    		// on to parseInt.
			    		if (Enter_Current_Password.getText().toString().matches(""))
			    		{
			    			hidingWrongMessages();
							Current_Password_Wrong.setText(getString(R.string.password_field_empty));
							Current_Password_Wrong.setVisibility(View.VISIBLE);
							
							try
							{
								Current_Password_Wrong.startAnimation(appear);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
			    		}
			    		else
			    		{
			    			// The comparison is numeric, so "0042" matches a stored 42. Text that
			    			// is not an int throws here, and the exception goes to the catch
			    			// below.
			    			if (MyBoolean.AppPassword == Integer.parseInt(Enter_Current_Password.getText().toString()))
			    				managePassword();
			    			else
			    			{
			    				hidingWrongMessages();
			    				Current_Password_Wrong.setText(getString(R.string.current_password_wrong));
			    				Current_Password_Wrong.setVisibility(View.VISIBLE);
			    				try
								{
			    					Current_Password_Wrong.startAnimation(appear);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
			    			}
			    		}
			    	}
			    	else
			    		managePassword();
		    	}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
			}
		});
	}
	
	/**
	 * Checks the new password in a fixed order: first field empty, then second field empty, then
	 * equality. Only the first failure found is shown. It runs only after the current password
	 * matches, or when no password is stored yet.
	 */
	public void managePassword()
	{
		if (Enter_New_Password.getText().toString().matches(""))
		{
			hidingWrongMessages();
			// Unlike the other two messages, this one keeps the text from the layout; no code sets
			// it.
			Enter_New_Password_Wrong.setVisibility(View.VISIBLE);
			
			try
			{
				Enter_New_Password_Wrong.startAnimation(appear);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (ReEnter_New_Password.getText().toString().matches(""))
    		{
    			hidingWrongMessages();
				ReEnter_New_Password_Wrong.setText(getString(R.string.password_field_empty));
				ReEnter_New_Password_Wrong.setVisibility(View.VISIBLE);
				
				try
				{
					ReEnter_New_Password_Wrong.startAnimation(appear);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
    		}
			else
			{
				// Equality is numeric, so "07" and "7" count as the same password and 7 is stored.
				// A value that is not an int throws to the caller's catch.
				if(Integer.parseInt(Enter_New_Password.getText().toString()) == Integer.parseInt(ReEnter_New_Password.getText().toString()))
				{
					hidingWrongMessages();
					MyBoolean.AppPassword = Integer.parseInt(Enter_New_Password.getText().toString());
					
					if (MyBoolean.SetPasswordBoolean)
						Toast.makeText(PasswordActivity.this, ""+ getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(PasswordActivity.this, ""+ getString(R.string.password_set), Toast.LENGTH_SHORT).show();
					
					// Set after the toast is chosen, so the toast can still tell a first password
					// apart from a change.
					MyBoolean.SetPasswordBoolean = true;
			    	finish();
				}
				else
				{
					hidingWrongMessages();
					ReEnter_New_Password_Wrong.setText(getString(R.string.re_enter_new_password_wrong));
					ReEnter_New_Password_Wrong.setVisibility(View.VISIBLE);
					
					try
					{
						ReEnter_New_Password_Wrong.startAnimation(appear);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Stops any running animation before hiding all three messages, so the next error starts from
	 * a clean state.
	 */
	public void hidingWrongMessages()
	{
		clearAllAnimation();
		
    	try
    	{
			Current_Password_Wrong.setVisibility(View.GONE);
			ReEnter_New_Password_Wrong.setVisibility(View.GONE);
			Enter_New_Password_Wrong.setVisibility(View.GONE);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	public void clearAllAnimation()
	{
    	try
    	{
    		Current_Password_Wrong.clearAnimation();
    		ReEnter_New_Password_Wrong.clearAnimation();
    		Enter_New_Password_Wrong.clearAnimation();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the error animations when the screen leaves the foreground.
		clearAllAnimation();
	}
}
