/*
 * Asks once for the stored password and reports the result through MyBoolean.PasswordRight, which
 * the opening screen reads in its onResume. A matching entry sets the flag and closes the dialog,
 * and Cancel clears the flag and closes it. An empty or wrong entry keeps the dialog open and
 * shows an animated message. Leaving with back closes without touching the flag.
 */
package com.dorvenex.whistlephonefinder;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PasswordDialogCkeck extends Activity{

	Typeface typeFace;
	
	Animation appear;
	
	EditText Enter_Password;
	TextView Password_Title, Password_Message, Password_Wrong;
	Button Password_Continue, Password_Cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_dialog);
		
		typeFace=Typeface.createFromAsset(getAssets(),"hamah.ttf");
		
		appear = AnimationUtils.loadAnimation(this, R.anim.appear);
		
		Enter_Password = (EditText) findViewById(R.id.Enter_Password);
		
		Password_Title = (TextView) findViewById(R.id.Password_Title);
		Password_Message = (TextView) findViewById(R.id.Password_Message);
		Password_Wrong = (TextView) findViewById(R.id.Password_Wrong);
		
		Password_Continue = (Button) findViewById(R.id.Password_Continue);
		Password_Cancel = (Button) findViewById(R.id.Password_Cancel);
		
		Password_Continue.setTypeface(typeFace);
		Password_Cancel.setTypeface(typeFace);
		Password_Title.setTypeface(typeFace);
		Password_Message.setTypeface(typeFace);
		Password_Wrong.setTypeface(typeFace);
		
		// Hidden until a failed attempt.
		Password_Wrong.setVisibility(View.GONE);
		
		Password_Continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Enter_Password.getText().toString().matches(""))
				{
					try
					{
						// Hiding and clearing before showing again restarts the appear animation
						// on each new attempt, even when the message is already showing.
						Password_Wrong.clearAnimation();
						Password_Wrong.setVisibility(View.GONE);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					Password_Wrong.setText(getString(R.string.password_field_empty));
					Password_Wrong.setVisibility(View.VISIBLE);
					
					try
					{
						Password_Wrong.startAnimation(appear);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Non-numeric or out-of-range input makes parseInt throw; it counts as a wrong
					// password.
					boolean passwordRight = false;
					try
					{
						passwordRight = Integer.parseInt(Enter_Password.getText().toString()) == MyBoolean.AppPassword;
					}
					catch(NumberFormatException e)
					{
					}
					if (passwordRight)
					{
						// Left true for the opening screen, which clears it after acting on it so
						// that one success is used only once.
						MyBoolean.PasswordRight = true;
						finish();
					}
					else
					{
						try
						{
							Password_Wrong.clearAnimation();
							Password_Wrong.setVisibility(View.GONE);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						Password_Wrong.setText(getString(R.string.current_password_wrong));
						Password_Wrong.setVisibility(View.VISIBLE);
						
						try
						{
							Password_Wrong.startAnimation(appear);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		Password_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cleared so that a cancel never leaves an earlier success in place.
				MyBoolean.PasswordRight = false;
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try
		{
			Password_Wrong.clearAnimation();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
