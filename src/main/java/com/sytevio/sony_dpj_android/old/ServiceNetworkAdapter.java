package com.sytevio.sony_dpj_android.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.dialog.PhoneDialog;
import com.sytevio.sony_dpj_android.menu.service_network.ServiceDetailActivity;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

import java.util.List;

public class ServiceNetworkAdapter extends BaseAdapter {

	private List<ServiceNetwork.ServiceListBean> list;
	private Context context;
	private Activity activity;
	private final PhoneDialog phoneDialog;

	public void setListInfo(List<ServiceNetwork.ServiceListBean> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public ServiceNetworkAdapter(List<ServiceNetwork.ServiceListBean> list, Context context) {
		this.list = list;
		this.context = context;
		activity = (Activity) context;
		phoneDialog = new PhoneDialog(activity);
		DialogLayoutUtil.makeDialogBottom(phoneDialog);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_servicenetwork_item, null);
			viewHolder.llMain= (LinearLayout) convertView.findViewById(R.id.serviceNetworkLlMain);
			viewHolder.service_network_title = (TextView) convertView.findViewById(R.id.service_network_title);
			viewHolder.service_network_telephone = (TextView) convertView.findViewById(R.id.service_network_telephone);
			viewHolder.service_network_address = (TextView) convertView.findViewById(R.id.service_network_address);
			viewHolder.service_network_left = (LinearLayout) convertView.findViewById(R.id.service_network_left);
			viewHolder.img_phone= (ImageView) convertView.findViewById(R.id.img_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.service_network_title.setText(list.get(position).getName());
		viewHolder.service_network_telephone.setText(list.get(position).getTelephone());
		viewHolder.service_network_address.setText(list.get(position).getAddress());
		viewHolder.service_network_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ServiceDetailActivity.class);
				intent.putExtra("service_id", list.get(position).getService_id());
				activity.startActivity(intent);
			}
		});
		viewHolder.img_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.show(list.get(position).getTelephone());
			}
		});


		//长按监听
        viewHolder.service_network_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
				if(itemLongClickedListener != null){
					itemLongClickedListener.longClicked(position);
				}
                return true;
            }
        });
		return convertView;
	}

	private ItemLongClickedListener itemLongClickedListener;

	public void setItemLongClickedListener(
			ItemLongClickedListener itemLongClickedListener) {
		this.itemLongClickedListener = itemLongClickedListener;
	}

	public static interface ItemLongClickedListener{
		void longClicked(int position);
	}

	private class ViewHolder {
		LinearLayout llMain;
		TextView service_network_title;
		TextView service_network_telephone;
		TextView service_network_address;
		LinearLayout service_network_left;
		ImageView img_phone;
	}

	/**
	 * item按钮监听事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			switch (v.getId()) {

				default:
					break;
			}
		}
	};

}
