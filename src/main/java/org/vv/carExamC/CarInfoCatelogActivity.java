/*
 * Shows a list of cars for a chosen country group and opens a detail screen for a tapped car. Each
 * country button holds a fixed code string that getCars passes to DataLoader on a background
 * thread. That thread builds the car list and a matching list of image/name rows, then posts both
 * to the handler, which swaps them in and sets a new adapter. No list appears until a button is
 * tapped, because onCreate sets no adapter.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.vv.async.ImageAndText;
import org.vv.async.ImageAndTextListAdapter;
import org.vv.business.DataLoader;
import org.vv.business.GDTBanner;
import org.vv.vo.CarInfo;

public class CarInfoCatelogActivity extends Activity {	
	
	/**
	 * handleMessage acts only on GET_CARS_END; any other what value falls to the default branch
	 * and is ignored.
	 */
	private static final int GET_CARS_START = 0x1000;
	private static final int GET_CARS_END = 0x1001;
	ListView lvCarInfo;
	Button btnBack;
	Button btnAll;
	Button btnChina;
	Button btnJapan;
	Button btnGermany;
	Button btnFrance;
	Button btnItalian;
	Button btnEngland;
	Button btnUSA;
	Button btnKorea;
	Button btnOther;
	/**
	 * Replaced as a whole by the handler on each load, never edited in place; it starts empty.
	 */
	List<CarInfo> cars = new ArrayList<CarInfo>();
	List<ImageAndText> imageAndTexts = new ArrayList<ImageAndText>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_catelog);
		// banner is only shown after a fixed point in time
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}
		
		lvCarInfo = (ListView)findViewById(R.id.lv_car_info);
		btnBack = (Button)findViewById(R.id.btn_back);
		
		btnAll = (Button)findViewById(R.id.btn_all);
		// Each button gets its code once, here: "-1" for All and "0" to "8" for the others, passed
		// unchanged to DataLoader.
		btnAll.setOnClickListener(new OnClickAdapter("-1"));
		btnChina = (Button)findViewById(R.id.btn_china);
		btnChina.setOnClickListener(new OnClickAdapter("0"));
		btnJapan = (Button)findViewById(R.id.btn_japan);
		btnJapan.setOnClickListener(new OnClickAdapter("1"));
		btnGermany = (Button)findViewById(R.id.btn_germany);
		btnGermany.setOnClickListener(new OnClickAdapter("2"));
		btnFrance = (Button)findViewById(R.id.btn_france);
		btnFrance.setOnClickListener(new OnClickAdapter("3"));
		btnItalian = (Button)findViewById(R.id.btn_italian);
		btnItalian.setOnClickListener(new OnClickAdapter("4"));
		btnEngland = (Button)findViewById(R.id.btn_england);
		btnEngland.setOnClickListener(new OnClickAdapter("5"));
		btnUSA = (Button)findViewById(R.id.btn_usa);
		btnUSA.setOnClickListener(new OnClickAdapter("6"));
		btnKorea = (Button)findViewById(R.id.btn_korea);
		btnKorea.setOnClickListener(new OnClickAdapter("7"));
		btnOther = (Button)findViewById(R.id.btn_other);
		btnOther.setOnClickListener(new OnClickAdapter("8"));
		
		
		
		lvCarInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CarInfoCatelogActivity.this,CarInfoContentActivity.class);
				// The position indexes cars directly, so cars and imageAndTexts must keep the same
				// order and length; both are replaced together in the handler.
				CarInfo car = cars.get(position);
				intent.putExtra("name", car.getName());
				intent.putExtra("pic", car.getPic());
				intent.putExtra("id", car.getId());
				intent.putExtra("link", car.getBaikeLink());
				startActivity(intent);
				// Called after startActivity so the slide animation applies to this transition.
				overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		
	}
	
	/**
	 * One instance per button lets a single click path reload the list with that button's code.
	 */
	class OnClickAdapter implements View.OnClickListener {

		String countryType = "-1";
		public OnClickAdapter(String countryType){
			this.countryType = countryType;
		}
		@Override
		public void onClick(View v) {
			getCars(this.countryType);
		}	
	}

	/**
	 * Each tap starts a new thread, and each finished thread posts its own result. If several taps
	 * overlap, the list shown is the one whose message the handler gets last.
	 */
	protected void getCars(final String countryType) {
		new Thread(new Runnable() {
			public void run() {
				// Both lists are built here and handed to the handler, which replaces cars together
				// with the adapter, so a tap never reads new cars against old rows.
				List<CarInfo> cars = new DataLoader().getCarInfoList(countryType);

				List<ImageAndText> imageAndTexts = new ArrayList<ImageAndText>();
				for (CarInfo carInfo : cars) {
					imageAndTexts.add(new ImageAndText(carInfo.getPic(), carInfo.getName()));
				}

				// Index 0 carries cars and index 1 the rows, matching the order the handler reads
				// them in.
				handler.obtainMessage(GET_CARS_END, new Object[] { cars, imageAndTexts }).sendToTarget();
			};
		}).start();
	}
	
	/**
	 * Created during activity construction, so it is bound to the main looper and may touch views
	 * in handleMessage.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CARS_END:
				cars = (List<CarInfo>) ((Object[]) msg.obj)[0];
				imageAndTexts = (List<ImageAndText>) ((Object[]) msg.obj)[1];
				// A fresh adapter is built for every load rather than refreshing the old one, so
				// the rows always match the new cars list.
				ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(CarInfoCatelogActivity.this,
						imageAndTexts, lvCarInfo, R.layout.car_info_catelog_item);
				lvCarInfo.setAdapter(adapter);
				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not run a second
		// finish without the slide animation.
		if(keyCode==KeyEvent.KEYCODE_BACK){
    		 finish();
    	     overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    	     return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
}
