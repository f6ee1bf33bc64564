/*
 * Lets the user rename eight relays: on creation it loads each name from the private "name"
 * preferences file into an edit field, and when Back is pressed it writes all eight fields back.
 * The save happens before the default Back handling closes the screen.
 */
package com.ixlaro.tosrblue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

public class SettingActivity extends Activity {
	
	private EditText[] et=null;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}
	
	private void init(){
	    sp=getSharedPreferences("name",MODE_PRIVATE);
	    et=new EditText[10];
	    et[0]=(EditText)findViewById(R.id.rl_1);
	    et[1]=(EditText)findViewById(R.id.rl_2);
	    et[2]=(EditText)findViewById(R.id.rl_3);
	    et[3]=(EditText)findViewById(R.id.rl_4);
	    et[4]=(EditText)findViewById(R.id.rl_5);
	    et[5]=(EditText)findViewById(R.id.rl_6);
	    et[6]=(EditText)findViewById(R.id.rl_7);
	    et[7]=(EditText)findViewById(R.id.rl_8);
	    // Index i maps to key "name"+i and default "Relay"+(i+1), so the first field shows
	    // "Relay1" until a name is saved.
	    for(int i=0;i<8;i++){
	    	et[i].setText(sp.getString("name"+i, "Relay"+(i+1)));
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(keyCode==KeyEvent.KEYCODE_BACK){
		   SharedPreferences.Editor editor=sp.edit();
		   for(int i=0;i<8;i++){
			String rlName=et[i].getText().toString();
		    editor.putString("name"+i, rlName);
		  }
		   // commit writes synchronously before super.onKeyDown finishes the activity. Other keys
		   // pass straight through without saving.
		   editor.commit();
	   }
	   
		return super.onKeyDown(keyCode, event);
	}
	
}
