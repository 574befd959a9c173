/*
 * Stateless helpers shared by the screens: input checks, dialog builders, a bitmap file writer,
 * yyyy-M-d date conversion, and parsers that turn server JSON replies into beans. The date picker
 * writes the same yyyy-M-d form that getDateStr produces and StringDateToLong reads, so the three
 * can be chained. The JSON parsers never throw on bad input: they print the error and return null,
 * a partly filled bean or a partial list.
 */
package com.example.consignee.untils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.bean.NodeName;
import com.example.consignee.bean.Overdue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Utils {

	/**
	 * 验证手机号：1开头、第二位3/5/7/8的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so 13800138000 passes, while the ten-digit
		// 1380013800 and anything starting with 12 fail.
		return mobiles != null && mobiles.matches("[1][3578][0-9]{9}");
	}

	/**
	 * 加载中对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.show_dialog, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		// The dialog is built but not shown; the caller calls show and dismiss.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 随机字母和数字组成的字符串
	 */
	public static String getStringRandom(int length) {
		// 62 characters to draw from; a length of 0 or less gives an empty string.
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static boolean chekeTextIsNull(String text) {
		// Only null and "" count as empty; a string of spaces does not.
		return text == null || text.length() == 0;
	}

	/**
	 * 选择照片来源的对话框
	 */
	public static AlertDialog.Builder getBuilder(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Only the title is set; the caller adds the choices and shows it.
		builder.setTitle("请选择照片来源");
		return builder;
	}

	/**
	 * 把图片保存为外部存储上的jpg文件
	 */
	public static File saveBitmapFile(Bitmap bitmap, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned even when writing failed, so it may not exist or may be incomplete.
		return file;
	}

	/**
	 * 今天的日期 yyyy-M-d
	 */
	public static String getDateStr() {
		// Month and day are not zero-padded.
		return new SimpleDateFormat("yyyy-M-d").format(new Date());
	}

	/**
	 * yyyy-M-d 日期转为当天零点的毫秒数
	 */
	public static long StringDateToLong(String date) {
		try {
			// Parsed in the default time zone; an unparseable string gives 0 instead of an
			// exception.
			return new SimpleDateFormat("yyyy-M-d").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 日期选择框，选中的日期以 yyyy-M-d 写入TextView
	 */
	public static Calendar showDatePickerDialog(Activity activity, final TextView textView,
			final Calendar calendar) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months count from 0, so the calendar takes monthOfYear as is, while
				// the text adds 1.
				calendar.set(year, monthOfYear, dayOfMonth);
				textView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
		// Returned at once, before any date is chosen; the same instance is updated later, when
		// the user confirms.
		return calendar;
	}

	/**
	 * 返回结果的resultCode
	 */
	public static String cheke(String json) {
		try {
			// getString also accepts a numeric resultCode and returns its text; a missing key or
			// malformed JSON gives null.
			return new JSONObject(json).getString("resultCode");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析返回的物业信息
	 */
	public static NodeName getData(String json) {
		NodeName node = new NodeName();
		try {
			// Never returns null: if a field is missing, the bean keeps whatever was set before
			// the failure, for example nodeId filled and nodeName null.
			JSONObject result = new JSONObject(json).getJSONObject("result");
			node.setNodeId(result.getString("nodeId"));
			node.setNodeName(result.getString("nodeName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return node;
	}

	/**
	 * 手机是否安装了微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		try {
			// Checks only whether the package named here is installed; flags 0 asks for no extra
			// details.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 解析超期件查询结果，顺序与result数组一致
	 */
	public static ArrayList<Overdue> getNoti(String json) {
		ArrayList<Overdue> list = new ArrayList<Overdue>();
		try {
			JSONArray ja = new JSONObject(json).getJSONArray("result");
			// A malformed element ends the loop, so the list holds only the records before it.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Overdue bean = new Overdue();
				bean.setBillNo(obj.getString("billNo"));
				bean.setDestTel(obj.getString("destTel"));
				// Server keys map onto differently named setters: crtDate to ShelftDate, nodeName
				// to AdepositAddress, shelfNo to ShelfNumber and tspState to Dtate.
				bean.setShelftDate(obj.getString("crtDate"));
				bean.setAdepositAddress(obj.getString("nodeName"));
				bean.setShelfNumber(obj.getString("shelfNo"));
				bean.setOrderId(obj.getString("orderId"));
				bean.setDtate(obj.getString("tspState"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
