/*
 * Shows zones as rows with a picture sized from the width passed in, the zone name, and either the
 * price or 已购买. A zone counts as bought when the local database holds any Payment row with its
 * zone id. The type string picks each row's action. On 未下载 the download button broadcasts the zone
 * as JSON under ZONE_DOWNLOAD. On any other value the delete button removes the zone's voice files
 * and database rows, then broadcasts ZONE_DELETE.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.BaseDao;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Adapter for Zone rows: picture, name and price (or 已购买). On the "未下载" tab a row offers
 * download, on the other tab delete.
 */
public class ZoneListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Zone> list;
	/**
	 * Width in pixels from the caller; only the picture size is derived from it.
	 */
	private int width;
	/**
	 * Tab name; only the exact value 未下载 selects the download action, and every other value
	 * selects delete.
	 */
	private String type;

	public ZoneListAdapter(Context context,int width,List<Zone> list,String type){
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.width=width;
		this.list=list;
		this.type=type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Zone zone=list.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.zone_list_item, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(ImageView)convertView.findViewById(R.id.zone_item_iv);
		holder.tvName=(TextView)convertView.findViewById(R.id.zone_item_tv_name);
		holder.rlPay=convertView.findViewById(R.id.rl_zone_pay);
		holder.tvPrice=(TextView)convertView.findViewById(R.id.tv_zone_price);
		holder.tvIsPay=(TextView)convertView.findViewById(R.id.tv_ispay);
		holder.ibDownload=(ImageButton)convertView.findViewById(R.id.zone_item_ib_download);
		holder.ibDelete=(ImageButton)convertView.findViewById(R.id.zone_item_ib_delete);

		// A quarter of the width with a 4:3 shape, as in DownloadListAdapter.
		ViewGroup.LayoutParams params=holder.iv.getLayoutParams();
		// Integer division sets the size. Width 720 gives 180 by 135 (720/16 = 45, times 3), a 4:3
		// box. Width 1000 gives 250 by 186, because 1000/16 truncates to 62.
		params.width=width/4;
		params.height=width/16*3;
		holder.iv.setLayoutParams(params);
		BaseBitmap bbp = BaseBitmap.create(context);
		bbp.display(holder.iv, Constance.HTTP_URL+zone.getPic());

		holder.tvName.setText(zone.getName());
		// zoneId holds the server's zone id on both tabs, which is what Payment and Jieshuo rows
		// keep in zoneid.
		BaseDao db = BaseDao.create(context);
		// The database is queried for every row drawn. An empty result means not bought, so the
		// price is shown instead.
		if(db.findAllByWhere(Payment.class, "zoneid=?", String.valueOf(zone.getZoneId())).size()!=0){
			holder.rlPay.setVisibility(View.GONE);
			holder.tvIsPay.setVisibility(View.VISIBLE);
			holder.tvIsPay.setText("已购买");
		}else{
			holder.rlPay.setVisibility(View.VISIBLE);
			holder.tvIsPay.setVisibility(View.GONE);
			holder.tvPrice.setText(zone.getPrice());
		}

		if(type.equals("未下载")){
			holder.ibDownload.setVisibility(View.VISIBLE);
			holder.ibDelete.setVisibility(View.GONE);
			// The listener is set again on every call because a reused row still carries the
			// listener for the zone it showed before.
			holder.ibDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Handled by ZoneListActivity, which hands the zone to the download service.
					Intent intent = new Intent(Constance.ZONE_DOWNLOAD);
					Type t = new TypeToken<Zone>() {
					}.getType();
					// The zone goes out as JSON text built with a Gson type token, so the receiver
					// must parse it back into a Zone.
					intent.putExtra("zone", AppUtil.toJsonString(zone, t));
					context.sendBroadcast(intent);
				}
			});
		}else{
			holder.ibDownload.setVisibility(View.GONE);
			holder.ibDelete.setVisibility(View.VISIBLE);
			holder.ibDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseDao db = BaseDao.create(context);
					// File names come only from these Jieshuo rows, so the files are deleted
					// before the rows. Reversing the order would leave the files with no record
					// naming them.
					List<Jieshuo> jieshuoList = db.findAllByWhere(Jieshuo.class, "zoneid=?", String.valueOf(zone.getZoneId()));
					for (Jieshuo jieshuo : jieshuoList) {
						// Each voice file name is resolved inside the folder from
						// FileUtil.getApkStorageFile. The boolean from delete is not checked, so a
						// missing file does not stop the loop.
						FileUtil.getLocalFile(FileUtil.getApkStorageFile(context), jieshuo.getYuyin()).delete();
					}
					db.deleteByWhere(Jieshuo.class, "zoneid=?", String.valueOf(zone.getZoneId()));
					// The zone record is removed last, and this adapter's own list is not changed
					// here.
					db.deleteByWhere(Zone.class, "zoneid=?", String.valueOf(zone.getZoneId()));
					// ZoneListActivity and HandNavListActivity reload their lists on it.
					context.sendBroadcast(new Intent(Constance.ZONE_DELETE));
				}
			});
		}

		return convertView;
	}

	class ViewHolder{
		ImageView iv;
		TextView tvName;
		View rlPay;
		TextView tvPrice;
		TextView tvIsPay;
		ImageButton ibDownload;
		ImageButton ibDelete;
	}

}
