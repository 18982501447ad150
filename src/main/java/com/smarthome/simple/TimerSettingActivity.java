/*
 * Edits one switch timer picked by the "id" extra: the timer is loaded from TimeDBHelper or built
 * fresh, then shown as four list rows for time, on/off action, repeat weekdays and one-off date.
 * Tapping a row opens a time picker, toggles the action, starts setWeekDay for a result, or opens
 * a date picker, and a long press on the date row offers to clear it. Each edit changes myTimer,
 * swaps that row's map in mData at the same index, and posts message 1 so mHandler redraws the
 * list. OK writes myTimer back with insert or update, while Cancel and the delete menu item finish
 * with a result.
 */
package com.smarthome.simple;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smarthome.simple.Timer.SwitchTimer;
import com.smarthome.simple.Timer.Timer;
import com.smarthome.simple.Utils.publicValues;
import com.smarthome.simple.database.TimeDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerSettingActivity extends Activity
{
	/**
	 * Four row maps in fixed order: 0 time, 1 action, 2 weekdays, 3 date; the click handlers,
	 * onActivityResult and the clear-date dialog address rows by these indexes, so the order must
	 * match getData.
	 */
	private List<Map<String, Object>> mData;   
	private ListView listview;
	Intent mIntent;
	private TimeDBHelper Timer_db;
	/**
	 * Timer being edited; assigned in getData during onCreate and changed by every handler before
	 * OK saves it.
	 */
	private Timer myTimer;
	
    /**
     * Seed values for the pickers, read from the current clock right before showDialog; mon is
     * Calendar's zero-based month.
     */
    private int hour;  	
    private int minute;  
    private int year;  
    private int mon;  
    private int day;  

    private static final int ID_TIMEPICKER = 0;  
    private static final int ID_DATEPICKER = 1; 
    
    /**
     * Request code matched in onActivityResult for the weekday result from setWeekDay.
     */
    private static final int REQUEST_SET_WEEK = 2;
    /**
     * Menu item id for the delete entry added in onCreateOptionsMenu.
     */
    private static final int DEL_ALARM = 1;
    private static final int REQUEST_SET_NAME = 4;
    
	/**
	 * Timer id from the intent; also the key for every TimeDBHelper lookup, insert, update and
	 * delete.
	 */
	int id = 0;
	int row = 0;

	SimpleAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_setting);
		Timer_db = new TimeDBHelper(this);

		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		// A missing "id" key reads as 0 from the Bundle.
		id = bundle.getInt("id");
		row = bundle.getInt("row");
		
		// getData also assigns myTimer, so it has to run before any listener can fire.
		mData = getData(id);
		
    	listview = (ListView) findViewById(R.id.weeks);
    	// itemname fills the label, iteminfo the current value text and itemimg the arrow icon of
    	// each row.
    	adapter = new SimpleAdapter(this, mData, R.layout.timer_setting_item,  
                new String[] {"itemname", "iteminfo", "itemimg"},   
                new int[] {R.id.alarmSeting_top, R.id.alarmSeting_bottom, R.id.alarmSeting_img});    
    	listview.setAdapter(adapter);  
    	listview.setOnItemLongClickListener(new MyListView_OnItemLongClickListener());
	    listview.setOnItemClickListener(new setAlarmItemListener()); 
	    
	    Button btnok = (Button) this.findViewById(R.id.weekok);
	    Button btncancel =(Button) this.findViewById(R.id.weekcancel);
	    btnok.setOnClickListener	 (new MyButtonListener());
	    btncancel.setOnClickListener(new MyButtonListener());
	    
	}
	
	private class MyListView_OnItemLongClickListener  implements OnItemLongClickListener
    {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
        {        	
			// Only the date row at index 3 reacts to a long press; other rows return false and
			// leave the long press unconsumed.
			switch(position)
			{
				case 3:
					DeleteDialog();
					return true;
				default:
					break;
			}
			return false;
		}
    }
	
	private class setAlarmItemListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Calendar c = Calendar.getInstance();
	    	switch(position)
	    	{
	    		case 0:
	    		    // These seeds take effect only when Android first builds the dialog in
	    		    // onCreateDialog; later showDialog calls with the same id reuse that managed
	    		    // dialog.
	    		    hour = c.get(Calendar.HOUR_OF_DAY);  
	    	        minute 	= c.get(Calendar.MINUTE); 	 
	    			showDialog(ID_TIMEPICKER);
	    			break;
	    		case 1:
	    			String info;
					// Action flips between 0 (off) and 1 (on), and the code is switched to the
					// matching publicValues constant so both fields stay in step.
					if(myTimer.getAction() == 0)
					{
						myTimer.setAction(1);
						myTimer.setCode(publicValues.MAIN_ON_CODE);
						info = getResources().getText(R.string.action_on).toString();
					}
					else
					{
						myTimer.setAction(0);
						myTimer.setCode(publicValues.MAIN_OFF_CODE);
						info = getResources().getText(R.string.action_off).toString();
					}
	    			// The row map is removed and reinserted at the same index with new text, then
	    			// message 1 asks mHandler to rebind and redraw.
	    			Map<String, Object> itemAction = mData.get(position);    		
	    			mData.remove(position);
	    			itemAction.put("iteminfo", info);    		
	    			mData.add(position, itemAction);
	                Message msg0 = new Message();
	                msg0.what = 1;
	                mHandler.sendMessage(msg0);
	    			break;
	    		case 2:
	    		    // The current mask goes to setWeekDay; the edited mask comes back through
	    		    // onActivityResult under REQUEST_SET_WEEK.
	    		    Intent intent = new Intent(TimerSettingActivity.this, setWeekDay.class);    		     
	    		    Bundle bundle = new Bundle();
	    		    bundle.putInt("weekday", myTimer.getWeekday());
	    		    intent.putExtras(bundle);
	    		     
	    		    startActivityForResult(intent, REQUEST_SET_WEEK);
	    			break;
	    		case 3:
	    			year = c.get(Calendar.YEAR);  
	    	        mon	 = c.get(Calendar.MONTH ); 	 
	    	        day  = c.get(Calendar.DATE );   
	    	        
	    			showDialog(ID_DATEPICKER);
	    			break;
	    	}
		}
	}
	
	/*handle user click ok or cancel button*/
	private class MyButtonListener implements OnClickListener
	{
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.weekok:
				
				// Ids of 100 or more are refused with a toast, and nothing is saved.
				if(id>=100)
					Toast.makeText(TimerSettingActivity.this, getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				else
				{
					Calendar 	c = Calendar.getInstance();
					// Dates here pack the zero-based month times 256 plus the day of month, with
					// no year part, unlike the value onDateSet stores.
					int date = c.get(Calendar.MONTH ) * 256 + c.get(Calendar.DATE);	
					
					// Same packing as the stored time, hour*256 + minute. Example: at 14:30 this
					// is 3614; a timer at 08:00 (2048) is not later, so the date rolls to
					// tomorrow, while one at 20:00 (5120) keeps today.
					int time = c.get(Calendar.HOUR_OF_DAY)*256 + c.get(Calendar.MINUTE);
					if(myTimer.getTime()>time)
						date = c.get(Calendar.MONTH ) * 256 + c.get(Calendar.DATE);	
					else
					{
						// Calendar.add carries across month and year ends, so the last day of a
						// month becomes day 1 of the next.
						c.add(Calendar.DATE, 1);
						date = c.get(Calendar.MONTH ) * 256 + c.get(Calendar.DATE);	
					}
					// A default date is filled in only for a one-shot timer: none of the seven
					// weekday bits set and no date chosen yet.
					if((myTimer.getWeekday()&0x7f)==0 && (myTimer.getDate()==0))
						myTimer.setDate(date);
					
					// Saving always enables the timer; no database row for this id means insert,
					// an existing row means update.
					myTimer.Enable(1);
					if(Timer_db.getValue(id)==null)
						Timer_db.insert(myTimer);
					else
						Timer_db.update(id, myTimer);

					TimerSettingActivity.this.finish();
				}
				break;
			case R.id.weekcancel:
				// Cancel hands back the received intent, and edits held only in myTimer are
				// dropped.
				TimerSettingActivity.this.setResult(RESULT_CANCELED, mIntent);
				TimerSettingActivity.this.finish();		
				break;
			default:
				break;
			}
		}
    }
	
	/*ask user whether to clear the date*/
	private void DeleteDialog()
	{
		// Asks before clearing the one-off date; the positive button stores date 0, which the date
		// row shows as an empty string.
		new AlertDialog.Builder(this)
		.setTitle(R.string.alarmsetting_deletedate)		
		.setMessage(R.string.alarmsetting_ask)
		.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() 
			 				{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									
					    			Map<String, Object> item = mData.get(3);    		
					    			mData.remove(3);
					    			// With date 0 and no weekday bits, the OK handler picks today
					    			// or tomorrow again.
					    			myTimer.setDate(0);
					    			String value = "";
					    			
					    			item.put("iteminfo", value);    		
					       			mData.add(3, item);
					                Message msg0 = new Message();
					                msg0.what = 1;
					                mHandler.sendMessage(msg0);
								}
			 				})
		.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() 
			 				{
								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
			 				})	
							 .show();	
	}
	
    /* init dialog*/  
    @Override  
    protected Dialog onCreateDialog(int id) 
    {  
        // Returns null for any id other than the two picker ids.
        Dialog dialog = null;  
        switch (id) 
        {  
	        case ID_TIMEPICKER:  
	            // true selects the 24-hour picker layout.
	            dialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);  
	            break;  
	        case ID_DATEPICKER:  
	            // mon is zero-based, the form DatePickerDialog expects.
	            dialog = new DatePickerDialog(this, dateSetListener, year, mon, day);  
	            break;  
	        default:  
	        	break;
        }  
        return dialog;  
    }  
    /*handle user click time ok button*/
    private TimePickerDialog.OnTimeSetListener timeSetListener = new   
    TimePickerDialog.OnTimeSetListener() 
    {  
        public void onTimeSet(TimePicker view, int hour, int minute) 
        {  
        	int day;
    		// Packs as hour*256 + minute; 09:05 becomes 9*256 + 5 = 2309.
    		int time = hour*256 + minute;
        	myTimer.setTime(time);
        	
        	Map<String, Object> itemTime = mData.get(0);    		
			mData.remove(0); 
			
   			// Unpacks the stored value into hour (high byte) and minute (low byte) for display,
   			// reusing the local names day and hour for those two values.
   			day = myTimer.getTime()/256%256;
   			hour = myTimer.getTime()%256;
   			String value = String.format("%02d:%02d",day, hour);
			itemTime.put("iteminfo", value);
			mData.add(0, itemTime); 
			
	        Message msg0 = new Message();
	        msg0.what = 1;
	        mHandler.sendMessage(msg0);
        }
    };  
    
    /*handle user click date ok button*/
    private DatePickerDialog.OnDateSetListener dateSetListener = new   
    DatePickerDialog.OnDateSetListener() 
    {  
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {  
        	int day,mon;
    		// Packs year*65536 + month*256 + day, with the zero-based month the picker reports.
    		int date = year*65536+monthOfYear*256+dayOfMonth;
        	myTimer.setDate(date);
        	
        	Map<String, Object> item = mData.get(3);    		
			mData.remove(3); 
			
   			// Only month and day are unpacked for display, with the month shown plus one; a day of
   			// 0 leaves the row text empty.
   			mon = myTimer.getDate()/256%256;
   			day = myTimer.getDate()%256;
   			String value ="";
   			if(day != 0 && mon>=0)
   				value = String.format("%02d-%02d",(mon+1), day);
   			item.put("iteminfo", value);
			mData.add(3, item); 
			
	        Message msg0 = new Message();
	        msg0.what = 1;
	        mHandler.sendMessage(msg0);
        }
    };  
    /**
     * Runs on the looper of the thread that created the activity; rebinding the same adapter and
     * invalidating views makes the list show the maps just swapped in mData.
     */
    private final Handler mHandler = new Handler() {
        
        /*handle ui message*/
        public void handleMessage(Message msg) 
        {
        	switch (msg.what) 
        	{
        		case 1:
        			listview.setAdapter(adapter);
        			listview.invalidateViews();
        		default:
        			break;
        	}
        }
    };  
    /*handle setting week return*/
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	String info = "";
        if(requestCode == REQUEST_SET_WEEK)  
        {  
        	if(resultCode == RESULT_OK)
        	{
        		// Index of the weekday row.
        		int location = 2;
	        	int temp = data.getExtras().getInt("weekday");
	        	myTimer.setWeekday(temp);
	        	
	        	Map<String, Object> itemweek = mData.get(location);    		
	    			mData.remove(location);
	    			// Bits 0 to 6 stand for Sunday through Saturday, and the names of set bits are
	    			// joined without separators. Example: 0x22 sets bits 1 and 5, giving the
	    			// Monday label followed by the Friday label.
	    			if((temp&0x01)>0)
						info += getResources().getText(R.string.alarmsetting_sun).toString();
	    			if((temp&0x02)>0)
						info += getResources().getText(R.string.alarmsetting_mon).toString();
					if((temp&0x04)>0)
						info += getResources().getText(R.string.alarmsetting_tues).toString();
					if((temp&0x08)>0)
						info += getResources().getText(R.string.alarmsetting_wed).toString();
					if((temp&0x10)>0)
						info += getResources().getText(R.string.alarmsetting_thur).toString();
					if((temp&0x20)>0)
						info += getResources().getText(R.string.alarmsetting_fri).toString();
					if((temp&0x40)>0)
						info += getResources().getText(R.string.alarmsetting_sat).toString();
	    			
	    			itemweek.put("iteminfo", info);    		
	    			mData.add(location, itemweek);
	                Message msg0 = new Message();
	                msg0.what = 1;
	                mHandler.sendMessage(msg0);
        	}
        }
    }
    /*get user setting value*/
	private List<Map<String, Object>> getData(int id)   
    {   
    	String info = "";
    	int day;
    	int temp;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// An id with no database row starts as a new SwitchTimer with device 0 and the off code;
		// getValue is queried again below to load an existing one.
		if(Timer_db.getValue(id)==null)
		{
			myTimer = new SwitchTimer(); 
			myTimer.setID(id);
			myTimer.setDeviceid(0);
			myTimer.setCode(publicValues.MAIN_OFF_CODE);
		}
		else
			myTimer = Timer_db.getValue(id);
		String name[] = {
				getResources().getText(R.string.alarmsetting_time).toString(),
				getResources().getText(R.string.alarmsetting_action).toString(),
				getResources().getText(R.string.alarmsetting_week).toString(),
				getResources().getText(R.string.alarmsetting_date).toString()
			};
		
	    for(int i = 0; i < 4; i ++)   
	    {   
	        Map<String, Object> map = new HashMap<String, Object>();   
	        map.put("itemname", name[i]);   
	   
			if(i == 0)
			{
				// Time row: high byte is the hour and low byte the minute, shown as two-digit
				// hour:minute.
				day = myTimer.getTime()/256%256;
				temp = myTimer.getTime()%256;
				info = String.format("%02d:%02d",day, temp);
	        	map.put("iteminfo", info); 
			}
			else if(i == 1)
			{
				// 0 shows the off label, any other value the on label.
				temp = myTimer.getAction();
				if(temp==0) 
					info = getResources().getText(R.string.action_off).toString();
				else
					info = getResources().getText(R.string.action_on).toString();
				
	        	map.put("iteminfo", info);    				
			}
			else if(i == 2)
			{
				// Same Sunday-first bit decoding as in onActivityResult.
				temp = myTimer.getWeekday();
				info = "";
				if((temp&0x01)>0)
					info += getResources().getText(R.string.alarmsetting_sun).toString();
    			if((temp&0x02)>0)
					info += getResources().getText(R.string.alarmsetting_mon).toString();
				if((temp&0x04)>0)
					info += getResources().getText(R.string.alarmsetting_tues).toString();
				if((temp&0x08)>0)
					info += getResources().getText(R.string.alarmsetting_wed).toString();
				if((temp&0x10)>0)
					info += getResources().getText(R.string.alarmsetting_thur).toString();
				if((temp&0x20)>0)
					info += getResources().getText(R.string.alarmsetting_fri).toString();
				if((temp&0x40)>0)
					info += getResources().getText(R.string.alarmsetting_sat).toString();
					
	        	map.put("iteminfo", info);    	
			}
			else if(i == 3)
			{
				// Date row: bits 8 to 15 give the zero-based month and the low byte the day; a
				// packed 2*256 + 5 = 517 decodes to month index 2 and day 5, displayed with the
				// month plus one.
				day = myTimer.getDate()/256%256;
				temp = myTimer.getDate()%256;
				info = "";
				if(temp != 0 && day>=0)
					info = String.format("%02d-%02d",(day+1),temp);
	        	map.put("iteminfo", info);    	
			}

	        // Every row gets the same arrow icon.
	        map.put("itemimg",  R.drawable.arrow_down_float);   
	        list.add(map);   
	   
	    }   
	    return list;   
    } 
	/*define menu layout*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The only menu entry; it deletes the timer being edited.
		menu.add(0, DEL_ALARM, 0, getResources().getText(R.string.alarmsetting_delete).toString());
		return true;
	}
	@Override
    public void openOptionsMenu() 
    {
        super.openOptionsMenu();
    }
	/*handle menu selector*/
	 @Override   
     public boolean onOptionsItemSelected(MenuItem item)
	 {   
		boolean retVal = true;
		switch(item.getItemId()) 
		{   
			 case DEL_ALARM:
					// Deletes through the timer object and from the database, then returns the id
					// with mode 0 and RESULT_OK to the caller.
					myTimer.Delete();
					Timer_db.delete(id);
					
					Bundle b = new Bundle();
					b.putInt("id", id);
					b.putInt("mode", 0);
					mIntent.putExtras(b);

					this.setResult(RESULT_OK, mIntent);
					this.finish();
					
					this.finish();
					break;
			 default:
			 	retVal = false;
		}  
        return retVal;  
    }

}
