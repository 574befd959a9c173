/*
 * Supplies the rows of a list view from a list of SingleBean entries, each row showing the bill
 * number and phone with a delete button. Tapping delete fills one shared dialog builder with that
 * entry's bill, phone and shelf and shows a confirmation dialog. Confirming passes the row
 * position to the hosting PickupActivity's remodata, and cancelling only shows a toast, so the
 * adapter never changes its own list.
 */
package com.example.consignee.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.bean.SingleBean;
import com.example.consignee.main.activity.PickupActivity;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<SingleBean> listDate;
	private Context context;
	/**
	 * One builder serves every row, and each delete tap overwrites its message and buttons before
	 * the dialog is created.
	 */
	private AlertDialog.Builder builder;
	public MyAdapter(List<SingleBean>listDate,Context context) {
		this.listDate=listDate;
		this.context=context;
		builder=new AlertDialog.Builder(context);
		builder.setTitle("确认删除？");
	}
	@Override
	public int getCount() {
		return listDate.size();
	}

	@Override
	public Object getItem(int position) {
		return listDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever an earlier entry is removed from
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not used.
		View view=LayoutInflater.from(context).inflate(R.layout.listitem, null);
		TextView billNo=(TextView) view.findViewById(R.id.tv_code);
		TextView mobile=(TextView) view.findViewById(R.id.tv_mobile);
		ImageButton ib_delete=(ImageButton) view.findViewById(R.id.ib_delete);
		billNo.setText(listDate.get(position).getBillNo());
		mobile.setText(listDate.get(position).getDestTel());
		ib_delete.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The message is built when the button is tapped, so it shows the entry at that
				// position at that moment.
				builder.setMessage("确认删除以下数据吗，删除的数据可重新录入\n单号:"+listDate.get(position).getBillNo()+"\n电话:"+listDate.get(position).getDestTel()+
						"\n货架:"+listDate.get(position).getShelfNo());
				builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((PickupActivity) context).remodata(position);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, "取消删除", Toast.LENGTH_SHORT).show();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
			}
		});
		return view;
	}
	
}
