/*
 * Lets the user pick repeat days as a seven-bit mask, the bit at each row position standing for
 * Sunday through Saturday. The mask arrives in the "weekday" extra, getData turns it into seven
 * rows with on or off check icons, and each tap flips both the icon and that row's bit. OK puts
 * the mask back into the received intent with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.smarthome.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class setWeekDay extends Activity
{
	private List<Map<String, Object>> mData; 
	private ListView listview;
	private TextView titleview;
	/**
	 * Working mask; changed only by row taps and returned on OK.
	 */
	int weekday;
	Intent mIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the timer_setting layout with its weeks list and OK/Cancel buttons, retitled for
		// choosing weekdays.
		setContentView(R.layout.timer_setting);
		titleview = (TextView)findViewById(R.id.textView_title);
		titleview.setText(R.string.weekdaysetting);
		
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		weekday = bundle.getInt("weekday");

		mData = getData();
		listview = (ListView) findViewById(R.id.weeks);
		SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.set_weekday,
                new String[] {"weekdayname", "weekonoff"}, 
                new int[] {R.id.weekdayname, R.id.weekonoff});   
	    listview.setAdapter(adapter);
	    
	    listview.setOnItemClickListener(new setWeekItemListener());   
	    
	    Button btnok = (Button) this.findViewById(R.id.weekok);
	    Button btncancel =(Button) this.findViewById(R.id.weekcancel);
	    btnok.setOnClickListener	 (new MyButtonListener());
	    btncancel.setOnClickListener(new MyButtonListener());
	    
	}

	@SuppressWarnings("unchecked")
	private class setWeekItemListener implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int location, long id) 
		{
			// Removing and reinserting the map at the same index keeps row positions aligned with
			// the bit numbers.
			Map<String, Object> item = mData.get(location);    		
			mData.remove(location);
			if((Integer)item.get("weekonoff") == R.drawable.btn_check_on) 
			{
				item.put("weekonoff", R.drawable.btn_check_off);	
				
			}
			else 
			{
				item.put("weekonoff", R.drawable.btn_check_on);
			}
			// XOR flips only this row's bit: a mask of 0x05 with position 1 tapped becomes 0x07,
			// and tapping it again restores 0x05.
			weekday = weekday^(1<<location);

			mData.add(location, item);
            Message msg0 = new Message();
            msg0.what = 1;
            mHandler.sendMessage(msg0);

		}
	}
	private class MyButtonListener implements OnClickListener
	{
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.weekok:

				Bundle b = new Bundle();
				b.putInt("weekday", weekday);
				// The mask goes into the received intent, which TimerSettingActivity reads in
				// onActivityResult under the "weekday" key.
				mIntent.putExtras(b);

				setWeekDay.this.setResult(RESULT_OK, mIntent);

				setWeekDay.this.finish();
				break;
			case R.id.weekcancel:
				setWeekDay.this.setResult(RESULT_CANCELED, mIntent);
				setWeekDay.this.finish();		
				break;
			default:
				break;
			}
		}
    }
	/*get week data*/
    private List<Map<String, Object>> getData()   
    {   
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    String name[] = 
	    {
				"星期日","星期一","星期二","星期三","星期四","星期五","星期六"
		};
	    // The literal names are replaced by string resources before any row is built.
	    name[0] = getResources().getText(R.string.alarmsetting_sun).toString();
	    name[1] = getResources().getText(R.string.alarmsetting_mon).toString();
	    name[2] = getResources().getText(R.string.alarmsetting_tues).toString();
	    name[3] = getResources().getText(R.string.alarmsetting_wed).toString();
	    name[4] = getResources().getText(R.string.alarmsetting_thur).toString();
	    name[5] = getResources().getText(R.string.alarmsetting_fri).toString();
	    name[6] = getResources().getText(R.string.alarmsetting_sat).toString();
	     
	    for(int i = 0; i < 7; i ++)   
	    {   
	        Map<String, Object> map = new HashMap<String, Object>();   
	        map.put("weekdayname", name[i]);   
		    int temp;
		    temp = 1<<i;
			// Only bits 0 to 6 are shown; any higher bits stay in the mask untouched and are
			// returned with it.
			if( (weekday&temp) > 0) 
				map.put("weekonoff", R.drawable.btn_check_on);
			else   
				map.put("weekonoff", R.drawable.btn_check_off);   
	        list.add(map);   
	    }

	    return list;   
    }
    
    private final Handler mHandler = new Handler() {
        
        /*handle week change message*/
        public void handleMessage(Message msg) 
        {
        	switch (msg.what) 
        	{
        		case 1:
        	        // No rebinding is done here; invalidating redraws the rows from the updated
        	        // maps.
        	        listview.invalidateViews();
        	        break;
        		default:
        			break;
        	}
        }
    };  

}
