/*
 * Collects a new password twice and hands it back to the activity that launched this screen.
 * Pressing OK requires both fields to match and to hold exactly four characters; otherwise a toast
 * names the failed check and the screen stays open. A valid entry is returned with RESULT_OK under
 * the "password" extra, while cancel finishes without a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.smarthome.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetPasswordActivity extends Activity {
	private Intent mIntent;
	int id=0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_password);
		final EditText mytext 				= (EditText)findViewById(R.id.newpassword);
		final EditText mytext1 				= (EditText)findViewById(R.id.newpassword1);
		Button btnok 						= (Button)findViewById(R.id.change_password);
		
		mIntent = this.getIntent();
		mIntent.getExtras();
		
		final String setpassword_diff 		= getResources().getText(R.string.setpassword_diff).toString();
		final String setpassword_error 		= getResources().getText(R.string.setpassword_error).toString();
		
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newname = mytext.getText().toString();
				String newname1 = mytext1.getText().toString();
				// Mismatch is checked before length, so entering 12 and 123 shows the difference
				// message rather than the length error.
				if(!newname.equals(newname1))
				{
					Toast.makeText(SetPasswordActivity.this, setpassword_diff, Toast.LENGTH_SHORT).show();
				}
				else if(newname.length()!=4)
				{
					Toast.makeText(SetPasswordActivity.this, setpassword_error, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putString("password", newname);
					// Adding to the launching intent returns any extras it already carried along
					// with the password.
					mIntent.putExtras(bundle);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});
		
		Button btncancel					= (Button)findViewById(R.id.change_cancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
