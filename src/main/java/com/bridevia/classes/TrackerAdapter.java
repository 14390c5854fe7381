/*
 * Shows stored tracker entries in a list, newest first, each row giving a name, a point count and
 * a time, plus navigate, view and delete buttons. The constructor copies the given array in
 * reverse, and getView binds rows from that copy. Row views are cached in a ViewHolder whose
 * position is rewritten on every bind, so listeners attached once per inflated row act on the item
 * shown now. Navigation opens a popup menu that passes the entry's first point to one of three
 * Native routines, viewing starts LocationActivity, and deleting confirms, removes the entry and
 * hands the rest, back in stored order, to the DeleteCallback.
 */
package com.bridevia.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridevia.tracklocation.LocationActivity;
import com.bridevia.tracklocation.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerAdapter extends BaseAdapter {

	String tag = "TrackerAdapter";
	Context mContext;
	
	/**
	 * Display copy of the constructor's array, reversed: stored [A, B, C] becomes [C, B, A] here,
	 * so index 0 is the last stored entry. Every position in this class indexes this copy.
	 */
	JSONArray jsonArray;
	/**
	 * Must be set through setDeleteCallback before a deletion is confirmed, since the delete
	 * handler calls it directly.
	 */
	DeleteCallback callback;
	
	/**
	 * If reading array fails, the error is logged and the adapter keeps whatever entries were
	 * copied before the failure, possibly none.
	 */
	public TrackerAdapter(Context context, JSONArray array) {
		try{
			
			mContext = context;
			jsonArray = new JSONArray();
			
			// store the entries in reverse order, newest first
			for(int i=0;i<array.length();i++){
				jsonArray.put(array.get(array.length()-1-i));
			}
			
		
		}catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		try{
					
			return jsonArray.get(position);	
		
		}catch (Exception e) {
			Logs.add(tag, e);
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Row ids are display positions, so an id follows the slot rather than the entry when the
		// list changes.
		return position;
	}
	
	public void setDeleteCallback(DeleteCallback callback){
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try{
			
			final ViewHolder holder;
		
			// Listeners are attached only when a row is inflated; they read holder.position at
			// click time instead of capturing the position argument, which would go stale once the
			// row is reused.
			if(convertView==null){
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_tracker, null);
				
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_point = (TextView) convertView.findViewById(R.id.txt_point);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);

				holder.btn_nav = (TextView) convertView.findViewById(R.id.btn_nav);
				holder.btn_nav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Uses the first element of datas, the earliest point appended by
							// TrackerData.Add, as the navigation target.
							JSONObject jsonObject = jsonArray.getJSONObject(holder.position);
							
							String name = jsonObject.getString("name");
							// This local jsonArray shadows the adapter's field for the rest of the
							// handler.
							JSONArray jsonArray = jsonObject.getJSONArray("datas");
							double longti =  jsonArray.getJSONObject(0).getDouble("longitude");
							double lati = jsonArray.getJSONObject(0).getDouble("latitude");
							
							showPopMenu(v, name, longti, lati);
						} catch (Exception e) {
							Logs.add(tag,e);
						}
					}
				});
				
				holder.btn_view = (TextView) convertView.findViewById(R.id.btn_view);
				holder.btn_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Only the entry name and mode "view" travel in the intent, not the
							// points themselves.
							String trackername = jsonArray.getJSONObject(holder.position).getString("name");
							
							Intent intent = new Intent(mContext,LocationActivity.class);
							intent.putExtra("mode", "view");
							intent.putExtra("trackername", trackername);
							
							mContext.startActivity(intent);
						} catch (Exception e) {
							Logs.add(tag,e);
						}
					}
				});

				holder.btn_del = (TextView) convertView.findViewById(R.id.btn_del);
				holder.btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Confirmation dialog; only the positive button changes data.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("删除");
						builder.setMessage("是否删除位置");
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Removes by display index, which follows the reversed,
									// newest-first order; the callback receives the list turned
									// back into the stored, oldest-first order.
									jsonArray.remove(holder.position);
									// Example: display [C, B, A] with holder.position 0 removes C,
									// leaving [B, A], and stored is rebuilt as [A, B].
									JSONArray stored = new JSONArray();
									for (int i = jsonArray.length() - 1; i >= 0; i--) stored.put(jsonArray.get(i));

									callback.delete(stored);
								} catch (Exception e) {
									Logs.add(tag, e);
								}
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});		
												
						builder.setCancelable(false);	
						
						AlertDialog alertDialog = builder.create();
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.show();
											
					}
				});
				
				// Storing the holder on the view lets reused rows skip inflation and listener
				// setup.
				convertView.setTag(holder);  
			}else{  
				holder = (ViewHolder)convertView.getTag();  
			}

			// recycled rows must act on the item they currently show
			holder.position = position;

			// Each entry needs name, datas and time; a missing key throws, is logged, and leaves
			// the row's remaining fields unbound.
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			holder.txt_name.setText(jsonObject.getString("name"));
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			// Three stored points show as "位置点：3个".
			holder.txt_point.setText("位置点："+jsonArray.length()+"个");
			holder.txt_time.setText(jsonObject.getString("time"));
		
		}catch (Exception e) {
			Logs.add(tag, e);
		}
		
		return convertView;
	}

	/**
	 * Coordinates go out unconverted to the menu_baidu branch, which also passes "wgs84", and
	 * through gps84_to_gcj02 for the other two branches.
	 */
	private void showPopMenu(View anchor, final String name, 
			final double longti, final double lati){
		try{
			
			PopupMenu popup = new PopupMenu(mContext, anchor);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.location, popup.getMenu());
	
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try{
						
						// Separate if blocks rather than else-if; since resource ids differ, at
						// most one branch runs, and any other id does nothing.
						int id = item.getItemId();				
						if (id == R.id.menu_baidu) {
							
							// Latitude comes first: lati 30.5 and longti 114.3 give "30.5,114.3".
							String locstr = lati+","+longti;
							Native.toBaiDu(mContext, "", locstr,
									"driving", "", "", "", "0", "0", "0", "wgs84");
							
							
						}
						if (id == R.id.menu_tengxun) {
							
							// Tencent maps expect GCJ-02 coordinates
							double[] retarr = Native.gps84_to_gcj02(lati,longti);
							
							String latistr = retarr[0]+"";
							String longstr = retarr[1]+"";
									
							String locstr = latistr+","+longstr;
							Native.toTencent(mContext, "drive", "", "",name, locstr);
									
						}
						if (id == R.id.menu_gaode) {
							
							// Index 0 of the result goes out as the latitude string and index 1 as
							// the longitude, matching the argument order lati, longti.
							double[] retarr = Native.gps84_to_gcj02(lati,longti);
							
							String latistr = retarr[0]+"";
							String longstr = retarr[1]+"";
									
							Native.toGaoDe(mContext, "海上定位", "", "",
									"", "", "", latistr, longstr, name, "", "");
										
						}
						
					}catch (Exception e) {
						Logs.add(tag, e);
					}
					// Returning false reports the click as not handled by this listener.
					return false;
				}
			});
			
			popup.show();
			
		}catch (Exception e) {
			Logs.add(tag, e);
		}
	}
	
	static class ViewHolder {  
		public TextView txt_name;
		public TextView txt_point;
		public TextView txt_time;

		public TextView btn_nav;
		public TextView btn_view;
		public TextView btn_del;

		/**
		 * Display index of the item this row shows now, rewritten on each getView.
		 */
		public int position;
    } 
	
}
