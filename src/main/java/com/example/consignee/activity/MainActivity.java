/*
 * Home screen of the consignee app. It reads the signed-in user from the launching intent and
 * saved preferences into static fields, builds a left slide menu, and sends button and menu clicks
 * to other screens. The search box passes its text to SelectActivity as a phone number ("tel") or
 * a bill number ("billNo"), and a scan comes back through onActivityResult as a bill lookup. On
 * start, if 12 hours have passed, or on demand from the menu, it asks a version service; a
 * differing version reaches the Handler, which offers to download and install the package.
 */
package com.example.consignee.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.base.SlideShowView;
import com.example.consignee.main.activity.GetExpressActivity;
import com.example.consignee.main.activity.IntegratedFragment;
import com.example.consignee.main.activity.MyMoneyActivity;
import com.example.consignee.main.activity.OverdueActivity;
import com.example.consignee.main.activity.PickupActivity;
import com.example.consignee.main.activity.RechargeActivity;
import com.example.consignee.main.activity.SelectActivity;
import com.example.consignee.main.activity.StatistiscMangerActivity;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuInfo;
import com.special.ResideMenu.ResideMenuItem;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request code passed to the scanner and matched again in onActivityResult.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	private Button mBt_Pickup;
	private Button mBt_SendGoods;
	private Button mBt_Problem;
	private Button mBt_Count;
	private Button mBt_Select;
	private Button mBt_Recharge;
	private ResideMenu resideMenu;
	private ResideMenuItem qrCode;
	private ResideMenuItem about;
	private ResideMenuItem Version_update;
	private ResideMenuItem changepassword;
	private ResideMenuItem myMoney;
	private ResideMenuInfo info;
	/**
	 * Menu state kept by menuListener and read by onKeyDown, which decides whether Back closes the
	 * menu or counts toward leaving the app.
	 */
	private boolean is_closed = true;
	private EditText mEd_code;
	private ImageButton mIb_Scan;
	private ImageButton mIb_Search;
	private ImageButton mIb_logon;
	private ImageButton mIb_Deleted;
	/**
	 * These static user fields are set in init each time this activity is created, so other
	 * classes can read them without an instance.
	 */
	public static String userName;
	public static String userNo;
	public static String userBalance; // 账户余额
	public static String compName; // 用户所在部门名称
	public static String goodsCounts; // 货物总数量
	private SlideShowView mSlideShowView;
	public static String version;
	/**
	 * Time of the last Back press that showed the exit toast. It starts at 0, so the first Back
	 * press always shows the toast.
	 */
	private long time;
	private ProgressDialog pBar;
	/**
	 * Release notes from the last version response. onSuccess fills this before posting to mhand,
	 * so the update dialog can show them.
	 */
	private String mRemark = "";

	@SuppressLint("NewApi")//Android19(4.4)开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainactivity);
		// init must run first: setUpMenu builds the menu info from userName and userNo, and
		// setListener needs the views and menu items.
		init();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏 
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
		}
		List<Integer> list1 = new ArrayList<Integer>();
		list1.add(R.drawable.ad);
		list1.add(R.drawable.banner2);
		mSlideShowView = (SlideShowView) findViewById(R.id.slideshowView);
		mSlideShowView.setImageUris(list1);
		setUpMenu();
		setListener();
		
		SharedPreferences sh = getSharedPreferences("UpdataTime", MODE_PRIVATE);
		// The last check time is stored as a string of milliseconds. The default "1" makes the
		// difference far larger than 12 hours, so a first launch always checks.
		long time = Long.parseLong(sh.getString("UpdataTime", "1"));
		// 1000*60*60*12 = 43,200,000 ms. The time is written only inside onSuccess, so a failed
		// request is retried on the next launch.
		if (System.currentTimeMillis() - time > 1000*60*60*12) {//更新  12小时
			getVersionConsignee();
		}
	}

	private void init() {
		mBt_Pickup = (Button) findViewById(R.id.Bt_Pickup);
		mBt_SendGoods = (Button) findViewById(R.id.Bt_SendGoods);
		mBt_Problem = (Button) findViewById(R.id.Bt_TimeOrier);
		mBt_Select = (Button) findViewById(R.id.Bt_Select);
		mBt_Count = (Button) findViewById(R.id.Bt_Count);
		mBt_Recharge = (Button) findViewById(R.id.Bt_Recharge);
		mEd_code = (EditText) findViewById(R.id.ed_code);
		mIb_Scan = (ImageButton) findViewById(R.id.ib_Scan);
		mIb_Search = (ImageButton) findViewById(R.id.ib_Search);
		mIb_logon = (ImageButton) findViewById(R.id.ib_logon);
		mIb_Deleted = (ImageButton) findViewById(R.id.ib_deleted);
		SharedPreferences sharedPreferences = getSharedPreferences("passwordfile", MODE_PRIVATE);
		userNo = sharedPreferences.getString("USER_NAME", "");
		// The launching intent must carry a "userNameResult" bundle that holds userName,
		// userBalance and compName.
		userName=getIntent().getBundleExtra("userNameResult").getString("userName");
		userBalance=getIntent().getBundleExtra("userNameResult").getString("userBalance");
		compName=getIntent().getBundleExtra("userNameResult").getString("compName");//部门名称
		version=getVersionName();//版本名称
	}

	private void setUpMenu() {//设置菜单
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);//菜单打开、关闭监听
		resideMenu.setScaleValue(0.5f);//收缩向上滑动,留部分区域关闭menu
		// Only the left menu is used, so swiping from the right side is turned off.
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);//关闭菜单，方向滑动
		myMoney = new ResideMenuItem(this, R.drawable.password_icon,"我的钱包");
		changepassword = new ResideMenuItem(this, R.drawable.password_icon,"修改密码");
		about = new ResideMenuItem(this, R.drawable.about_us_icon, "关于");
		qrCode = new ResideMenuItem(this, R.drawable.setting_icon, "二维码");
		Version_update = new ResideMenuItem(this, R.drawable.about_us_icon, "版本更新");
		resideMenu.addMenuItem(myMoney, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(changepassword, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(about, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(qrCode, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(Version_update, ResideMenu.DIRECTION_LEFT);
		// Built from userName and userNo, which init has already set; setListener attaches it to
		// the menu.
		info = new ResideMenuInfo(this, R.drawable.icon_profile, userName, userNo, "", "0");
	}

	private void setListener() {
		mBt_Pickup.setOnClickListener(this);
		mBt_SendGoods.setOnClickListener(this);
		mBt_Problem.setOnClickListener(this);
		mBt_Select.setOnClickListener(this);
		mBt_Count.setOnClickListener(this);
		mBt_Recharge.setOnClickListener(this);
		mIb_Scan.setOnClickListener(this);
		mIb_Search.setOnClickListener(this);
		mIb_Deleted.setOnClickListener(this);
		mEd_code.addTextChangedListener(watcher);
		resideMenu.addMenuInfo(info);
		myMoney.setOnClickListener(this);
		changepassword.setOnClickListener(this);
		about.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		info.setOnClickListener(this);
		Version_update.setOnClickListener(this);
		mIb_logon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		// Logout clears the whole "passwordfile" store, including the USER_NAME key that init
		// reads, and then returns to LoginActivity.
		resideMenu.tvCancel.setOnClickListener(new View.OnClickListener() {//退出登录
			@Override
			public void onClick(View arg0) {
				SharedPreferences spout = getSharedPreferences("passwordfile",Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = spout.edit();
				ed.clear();
				ed.commit();
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			}
		});
		resideMenu.tvQuil.setOnClickListener(new View.OnClickListener() {//退出Apk
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("提示!");
				builder.setIcon(R.drawable.icon_profile);
				builder.setMessage("确认退出App");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.create().show();
			}
		});
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {//滑动监听
		// Every touch goes through resideMenu, which handles the menu swipe gestures before
		// passing the touch on.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override//按钮、菜单等点击操作
	public void onClick(View v) {
		// The switch matches layout views by id. Menu items and the profile info are matched
		// afterwards by reference in the if chain below.
		switch (v.getId()) {
		case R.id.ib_Scan:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, CaptureActivity.class);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.ib_Search:
			String code=mEd_code.getText().toString();
			// Matches the whole string: an eleven-digit number whose first digit is 1 and whose
			// second is 3, 5, 7 or 8. For example, "13812345678" is sent as "tel", while "SF123"
			// is sent as "billNo".
			String reg = "[1]{1}[3|5|7|8]{1}[0-9]{9}";//手机号
			if (code.matches(reg)) {
				Intent intentTel=new Intent(this, SelectActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("tel", code);
				intentTel.putExtras(bundle);
				startActivity(intentTel);
			}else {
				Intent intentcode=new Intent(this, SelectActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("billNo", code);
				intentcode.putExtras(bundle);
				startActivity(intentcode);
			}
			break;
		case R.id.ib_deleted:
			// Clearing the text fires the watcher, which hides search and delete and shows the
			// scan button again.
			mEd_code.setText("");
			break;
		case R.id.Bt_Pickup:
			Intent intent1=new Intent(this, PickupActivity.class);
			startActivity(intent1);
			break;
		case R.id.Bt_TimeOrier:
			Intent intent2=new Intent(this, OverdueActivity.class);
			startActivity(intent2);
			break;
		case R.id.Bt_SendGoods:
				Intent intent4=new Intent(this, GetExpressActivity.class);
				startActivity(intent4);
			break;
		case R.id.Bt_Select:
			Intent intent5=new Intent(this, IntegratedFragment.class);
			startActivity(intent5);
			break;
		case R.id.Bt_Count:
			Intent intent6=new Intent(this, StatistiscMangerActivity.class);
			startActivity(intent6);
			break;
		case R.id.Bt_Recharge:
			Intent intent7=new Intent(this, RechargeActivity.class);
			startActivity(intent7);
			break;
		default:
			break;
		}
		//菜单
		if (v == changepassword) {
			Intent intent=new Intent(this, ChangePassword_Activity.class);
			startActivity(intent);
		} else if (v == about) {
			Intent intentAbout=new Intent(this, AboutActivity.class);
			startActivity(intentAbout);
		} 
		else if (v == myMoney) {
			Intent intent3=new Intent(this, MyMoneyActivity.class);
			startActivity(intent3);
		}
		else if (v == qrCode) {
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, MyQrCode_Activity.class);
			startActivity(intent);
		} else if (v==Version_update) {
			// Runs the same version request as the 12-hour check on start, whenever the user asks.
			getVersionConsignee();
		} else if (v == info) {
			ToastUtil.showToast(this, "点击头像");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scanner returns its text under "qrCodeString". Scanned text is always
				// treated as a bill number, never as a phone number.
				String code=data.getStringExtra("qrCodeString");
				mEd_code.setText(code);
				Intent intentcode=new Intent(this, SelectActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("billNo", code);
				intentcode.putExtras(bundle);
				startActivity(intentcode);
			}else if (resultCode==RESULT_CANCELED) {
				Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
				// Returning here skips the super call for a cancelled scan.
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onSuccess sends the download path here as msg.obj. The "update now" choice sits on the
	 * negative button and starts downFile with that path.
	 */
	private android.os.Handler mhand=new android.os.Handler(){
		public void handleMessage(android.os.Message msg) {
			final String path=(String)msg.obj;
			AlertDialog.Builder b=new AlertDialog.Builder(MainActivity.this);
			b.setTitle("是否要更新");
			// When mRemark is empty, the release-note part of the message is left blank.
			b.setMessage("检测到新版本，是否立即更新？\n新版本特性\n"+(Utils.chekeTextIsNull(mRemark)?"":mRemark)+"\n");
			b.setNegativeButton("现在更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downFile(path);
				}
			});
			b.setNeutralButton("稍后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ToastUtil.showToast(MainActivity.this, "取消更新");
				}
			});
			b.create().show();
		}
	};
	/**
	 * Hides the menu button while the menu is open and shows it again once the menu closes.
	 */
	private ResideMenu.OnMenuListener menuListener=new ResideMenu.OnMenuListener() {
		public void openMenu() {
			is_closed =false;
			mIb_logon.setVisibility(View.GONE);
		}

		public void closeMenu() {
			is_closed =true;
			mIb_logon.setVisibility(View.VISIBLE);
		}
	};

	@Override//物理Key处理，按一次菜单就关闭
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, Back only closes it. With the menu closed, two presses within 2000
		// ms leave the app. For example, a press at t shows the toast and sets time to t; a press
		// at t+1500 finishes; a press at t+2500 shows the toast again and resets time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_closed){
				if (System.currentTimeMillis()-time>2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					time = System.currentTimeMillis();
				}else {
					finish();
					super.onBackPressed();
				}
			} else {
				resideMenu.closeMenu();
			}
			// Returning true keeps the system's default Back handling from running as well.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows a one-button "about" dialog describing the app.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("关于？");
		builder.setIcon(R.drawable.icon_profile);
		builder.setMessage("这是一个关于存件的App,用户可以在物业部门进行存件操作,查询，统计,充值等操作!");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
		@Override
		public void afterTextChanged(Editable arg0) {
			// The search and delete buttons appear only while the field has text, so search never
			// runs on an empty field; scan takes their place when it is empty.
			if (mEd_code.getText().length()==0) {
				mIb_Search.setVisibility(View.GONE);
				mIb_Deleted.setVisibility(View.GONE);
				mIb_Scan.setVisibility(View.VISIBLE);
			}else {
				mIb_Search.setVisibility(View.VISIBLE);
				mIb_Deleted.setVisibility(View.VISIBLE);
				mIb_Scan.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Reads versionName from the installed package. onSuccess compares it with the server's
	 * version string.
	 */
	public String getVersionName(){
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外标志
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	
	private void getVersionConsignee() {
		HttpUtils http = new HttpUtils();
		RequestParams Params = new RequestParams();
		// Posts with no parameters. A reply is used only when its JSON has resultCode "1" and a
		// "result" object holding version, remark and downPath.
		http.send(HttpRequest.HttpMethod.POST,"https://api.parcel-service.example:8099/express/express/version/getVersionConsignee", Params,new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						System.out.println(msg);
						ToastUtil.showToast(MainActivity.this,"网络连接失败，无法获取版本更新信息");
					}

					@Override
					public void onSuccess(ResponseInfo response) {
						try {	
							// The check time is saved before parsing, so any reply, even one with
							// a failing resultCode, delays the next automatic check by 12 hours.
							SharedPreferences shap = getSharedPreferences("UpdataTime", MODE_PRIVATE);
							SharedPreferences.Editor editor = shap.edit();
							editor.putString("UpdataTime",System.currentTimeMillis()+ "");
							editor.commit();// 提交修改
							
							System.out.println(response.result.toString());
							JSONObject object = new JSONObject(response.result.toString());
							String resultCode = object.getString("resultCode");
							if ("1".equals(resultCode)) {
								JSONObject obj=object.getJSONObject("result");
								String version=obj.getString("version");
								mRemark = obj.getString("remark");
								System.out.println(obj.getString("downPath"));
								// Exact string comparison: any difference, including an older
								// server version, leads to the update prompt.
								if(getVersionName().equals(version)){
									ToastUtil.showToast(MainActivity.this, "当前已经是最新版本");
								}else {
									Message msg = Message.obtain();
									msg.obj=obj.getString("downPath");
									mhand.sendMessage(msg);
								}
							} else {
								ToastUtil.showToast(MainActivity.this,"获取版本更新信息失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void downFile(final String url){  
        // The package is downloaded in the app only when external storage is mounted. Otherwise
        // the URL is handed to a browser through ACTION_VIEW.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            final ProgressDialog pBar = new ProgressDialog(MainActivity.this);    
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    
            pBar.setTitle("正在下载");    
            pBar.setMessage("请稍候...\n小提示:如果应用无法安装可以先卸载掉旧版本，在内存卡根目录找到下载好的APK就可以点击安装了");    
            pBar.setProgress(0);    
            pBar.show();  
            new Thread() {  
                @Override  
                public void run()  
                {  
                    HttpClient client = new DefaultHttpClient();  
                    HttpGet get = new HttpGet(url);  
                    HttpResponse response;  
                    InputStream is = null;
                    FileOutputStream fileOutputStream = null;
                    try  
                    {  
                        int process = 0;   
                        response = client.execute(get);  
                        HttpEntity entity = response.getEntity();  
                        // The declared content length is cast to int and drives the percentage
                        // below.
                        int length = (int) entity.getContentLength();  
                        // The bar counts percent, so its maximum is 100.
                        pBar.setMax(100);  
                        is = entity.getContent();  
                        if (is != null)  
                        {  
                            File file = new File(  
                                    Environment.getExternalStorageDirectory(),  
                                    "乐存.apk");  
                            fileOutputStream = new FileOutputStream(file);  
  
                            byte[] buf = new byte[1024];  
                            int ch = -1;  
                            while ((ch = is.read(buf)) != -1)  
                            {  
                                fileOutputStream.write(buf, 0, ch);  
                                process += ch;  
                                // 长度未知或过小时不更新进度
                                if (length >= 100)  
                                {  
                                    // Integer percent, worked through: for length 50,000,
                                    // length/100 = 500, so after 12,500 bytes the bar shows 25.
                                    pBar.setProgress(process / (length / 100));  
                                }  
                            }  
                        }  
                        fileOutputStream.flush();  
                        if (fileOutputStream != null)  
                        {  
                            fileOutputStream.close();  
                        }  
                        pBar.dismiss();  
                        // The installer starts only after the file has been written and closed.
                        update();  
                    } catch (ClientProtocolException e)  
                    {  
                        e.printStackTrace();  
                        // Both failure paths go through downFailed, so the progress dialog is
                        // dismissed and the user is told.
                        downFailed(pBar);
                    } catch (IOException e)  
                    {  
                        e.printStackTrace();  
                        downFailed(pBar);
                    } finally {
                        try {
                            if (fileOutputStream != null) fileOutputStream.close();
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }  
            }.start();
        }  
        else {  
        	Toast.makeText(this, "没有检测到内存卡,即将开启外部浏览器下载", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_VIEW);  
            Uri content_url = Uri.parse(url);  
            intent.setData(content_url);  
            startActivity(intent);  
        }  
    }  
    /** 下载失败：关掉进度框，告诉用户 */
    private void downFailed(final ProgressDialog pBar) {
        // Called from the download thread, so the dialog and toast work is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pBar.dismiss();
                ToastUtil.showToast(MainActivity.this, "下载失败，请检查网络后重试");
            }
        });
    }
    /* 
     * 安装APK文件 
     */  
    void update() {  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(Environment  
                .getExternalStorageDirectory(), "乐存.apk")),  
                "application/vnd.android.package-archive");  
        // Starts the installer in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(intent);  
        // Kills this process right after launching the installer, so the app is no longer running
        // while the package is replaced.
        android.os.Process.killProcess(android.os.Process.myPid());  
    }  
}
