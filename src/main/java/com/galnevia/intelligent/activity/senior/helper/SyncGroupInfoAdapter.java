/*
 * Lists EslObj devices in item_group_info rows and pairs row i with InfoObj i, which supplies up
 * to five labelled info lines whose labels come from a room looked up in the database. The shown
 * list, mFilterList, starts as the constructor's device list. getFilter results and setdeviceGroup
 * replace it, and itemMove reorders it in place during drags from ItemDragCallBack. Check state
 * lives on the EslObj objects: the row checkbox writes it, setAllChecked changes it across the
 * shown list, and getCheckedCount reads it from deviceInfoList. A static timestamp lets showShort
 * display at most one toast every three seconds.
 */
package com.galnevia.intelligent.activity.senior.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows EslObj devices next to InfoObj group rows that share the same index. mFilterList is what
 * is shown. When mShowGroup is false, filtering draws from deviceInfoList; when it is true, it draws
 * from gdList.
 */
public class SyncGroupInfoAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    List<EslObj> realList = new ArrayList<>();
    List<InfoObj> groupInfoList = new ArrayList<>();
    List<EslObj> deviceInfoList = new ArrayList<>();
    List<EslObj> mFilterList = new ArrayList<>();
    List<EslObj> gdList = new ArrayList<>();
    /**
     * Overwritten on every bind that has an InfoObj, so it only holds the room from the most
     * recent lookup.
     */
    private RoomObj roomObj;
    private boolean mShowGroup = false;

    public SyncGroupInfoAdapter(Context context, List<EslObj> deviceInfo, List<InfoObj> infoObjs){
        this.context = context;
        this.groupInfoList = infoObjs;
        this.deviceInfoList = deviceInfo;
        // All three fields start as the same list object. Until a filter or setdeviceGroup
        // replaces mFilterList, itemMove swaps and checkbox changes on the shown list also show in
        // deviceInfoList.
        this.mFilterList = deviceInfo;
        this.realList = deviceInfo;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_info,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MyViewHolder viewHolder = (MyViewHolder) holder;

        String tagName1 = "";
        String tagName2 = "";
        String tagName3 = "";
        String tagName4 = "";
        String tagName5 = "";

        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.deviceNo.setText((position+1)+"");

        // Stays "" when there is no device at this position, which hides the MAC view further
        // down.
        String mac = "";

        if (mFilterList.size() > position){
            EslObj obj = mFilterList.get(position);
            mac = obj.getMac();
            String power = Utils.Bat2Str(context, obj);

            // Offline devices get the greyed icon and a disabled checkbox, so they cannot be
            // ticked by hand; setAllChecked also skips them.
            if (obj.getOnLine()){
                viewHolder.deviceHeader.setImageResource(R.mipmap.icon_dinfo_header);
                if (!viewHolder.checkBox.isEnabled()){
                    viewHolder.checkBox.setEnabled(true);
                }
            }else {
                viewHolder.deviceHeader.setImageResource(R.mipmap.icon_dinfo_header_un);
                if (viewHolder.checkBox.isEnabled()){
                    viewHolder.checkBox.setEnabled(false);
                }
            }
            // Each branch sets visibility explicitly because a recycled view may still show the
            // icon from another device.
            if (obj.scan_pwd){
                viewHolder.img_bind.setVisibility(View.VISIBLE);
            }else {
                viewHolder.img_bind.setVisibility(View.GONE);
            }


            String deviceMac = "";
            String name = obj.getName();
            if (!TextUtils.isEmpty(name)){
                // For example, MAC "A1B2" with name "Desk" shows as "A1B2" with "(Desk)" on the
                // next line.
                deviceMac = mac + "\n(" + name + ")";
            }else {
                deviceMac = mac;
            }
            viewHolder.deviceMac.setText(deviceMac);
            viewHolder.devicePower.setText("电量："+power);
            viewHolder.deviceMac.setVisibility(View.VISIBLE);

            String info = obj.getInfo_MSG1();
            // A null message clears the signal text a recycled view may still show.
            if (info != null){
                viewHolder.textSignal.setText(info);
            }else {
                viewHolder.textSignal.setText("");
            }

        }

        // groupInfoList is indexed by the same position as mFilterList, so after a filter or a
        // drag a device is paired with whichever InfoObj sits at its new position.
        if (groupInfoList.size() > position){
            // The room is looked up on every bind. If none is found, all five tags stay "" and all
            // five info lines are hidden.
            roomObj = DBInfoRoom.findById(BaseDB.getInstance(context),groupInfoList.get(position).getRoom_id());
            if (roomObj != null){
                tagName1 = roomObj.getMarkName(1);
                tagName2 = roomObj.getMarkName(2);
                tagName3 = roomObj.getMarkName(3);
                tagName4 = roomObj.getMarkName(4);
                tagName5 = roomObj.getMarkName(5);
            }
        }

        if(mac.equals("")){
            viewHolder.deviceMac.setVisibility(View.INVISIBLE);
        }

        // Each of the five lines follows the same rule: an empty tag hides the line, otherwise the
        // tag is shown with a full-width colon, for example "Price：", next to message 1 to 5 of
        // the InfoObj.
        if(tagName1.equals("")){
            viewHolder.layoutInfo1.setVisibility(View.GONE);
        }else {
            viewHolder.tag1.setText(tagName1 + "：");
            viewHolder.info1.setText(groupInfoList.get(position).getMsg(1));
            viewHolder.layoutInfo1.setVisibility(View.VISIBLE);
        }

        if(tagName2.equals("")){
            viewHolder.layoutInfo2.setVisibility(View.GONE);
        }else {
            viewHolder.tag2.setText(tagName2 + "：");
            viewHolder.info2.setText(groupInfoList.get(position).getMsg(2));
            viewHolder.layoutInfo2.setVisibility(View.VISIBLE);
        }

        if(tagName3.equals("")){
            viewHolder.layoutInfo3.setVisibility(View.GONE);
        }else {
            viewHolder.tag3.setText(tagName3 + "：");
            viewHolder.info3.setText(groupInfoList.get(position).getMsg(3));
            viewHolder.layoutInfo3.setVisibility(View.VISIBLE);
        }

        if(tagName4.equals("")){
            viewHolder.layoutInfo4.setVisibility(View.GONE);
        }else {
            viewHolder.tag4.setText(tagName4 + "：");
            viewHolder.info4.setText(groupInfoList.get(position).getMsg(4));
            viewHolder.layoutInfo4.setVisibility(View.VISIBLE);
        }

        if(tagName5.equals("")){
            viewHolder.layoutInfo5.setVisibility(View.GONE);
        }else {
            viewHolder.tag5.setText(tagName5 + "：");
            viewHolder.info5.setText(groupInfoList.get(position).getMsg(5));
            viewHolder.layoutInfo5.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the checkbox's space, so rows without a device stay
        // aligned.
        if (position >= mFilterList.size()){
            if (viewHolder.checkBox.getVisibility() != View.INVISIBLE){
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            }
        }else {
            if (viewHolder.checkBox.getVisibility() != View.VISIBLE){
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }

            if (mFilterList.size() > 0 ){
                // setChecked runs before the new listener is attached, so it can fire the listener
                // left on this holder by its previous bind.
                viewHolder.checkBox.setChecked(mFilterList.get(viewHolder.getLayoutPosition()).Ischecked());
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // position is the bind-time value held by the closure and is used only as
                        // a bound; the item that gets written is found by the holder's current
                        // layout position.
                        if (position<mFilterList.size()){
                            Log.i("bear_T","i = "+position +"    holder"+viewHolder.getLayoutPosition());
                            mFilterList.get(viewHolder.getLayoutPosition()).checked(isChecked);
                        }
                    }
                });
            }
        }


        // Tapping the move handle only shows a hint toast, limited by showShort. Dragging starts
        // from a long press handled by ItemDragCallBack.
        viewHolder.imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShort(context,context.getResources().getString(R.string.dinfo_toast));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null shown list gives zero rows.
        return mFilterList == null ? 0 : mFilterList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; every filter reads mShowGroup at the time filtering runs
        // to pick its source list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                Log.i("bear___",charString+ " --- "+mShowGroup);
                // Runs off the UI thread, so the shown list is only swapped in publishResults.
                List<EslObj> shownList;
                // An empty query shows the source list object itself, not a copy, so later check
                // changes and moves act on deviceInfoList or gdList directly.
                if (charString.isEmpty()) {
                    if (mShowGroup){
                        shownList = gdList;
                    }else {
                        shownList = deviceInfoList;
                    }
                } else {
                    List<EslObj> filteredList = new ArrayList<>();
                    if (mShowGroup){
                        for (EslObj esl : gdList) {
                            Log.i("bear___",esl.getMac()+ " --- "+charString.toUpperCase());
                            // Only the query is uppercased. For example, "ab" matches a MAC
                            // "00AB12" but not "00ab12".
                            if(esl.getMac().indexOf(charString.toUpperCase()) != -1) {
                                filteredList.add(esl);
                            }
                        }
                    }else {
                        for (EslObj esl : deviceInfoList) {
                            if(esl.getMac().indexOf(charString.toUpperCase()) != -1) {
                                filteredList.add(esl);
                            }
                        }
                    }
                    shownList = filteredList;
                }
                FilterResults filterResults = new FilterResults();

                filterResults.values = shownList;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces the shown list with the filtered result.
                mFilterList = (ArrayList<EslObj>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Static, so the three-second gap is shared by every adapter instance and every caller of
     * showShort.
     */
    private static long lastToastTime = 0;

    public static void showShort(Context context, String message) {

        // For example, after a toast at 10000 ms a call at 12500 ms is dropped and one at 13001 ms
        // is shown; a gap of exactly 3000 ms is still dropped.
        if ((System.currentTimeMillis() - lastToastTime) > 3000){
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }

    }

    /**
     * Holds the views of one row. Its fields are package-visible because ItemDragCallBack hides
     * and shows some of them during a drag.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tag1;
        TextView tag2;
        TextView tag3;
        TextView tag4;
        TextView tag5;
        TextView info1;
        TextView info2;
        TextView info3;
        TextView info4;
        TextView info5;
        LinearLayout layoutInfo1;
        LinearLayout layoutInfo2;
        LinearLayout layoutInfo3;
        LinearLayout layoutInfo4;
        LinearLayout layoutInfo5;
        TextView deviceNo;
        TextView deviceMac;
        TextView devicePower;
        CheckBox checkBox;
        ImageView imgMove;
        ImageView img_bind;
        ImageView deviceHeader;
        TextView textSignal;

        public MyViewHolder(View view){
            super(view);
            tag1 = view.findViewById(R.id.tag_1);
            tag2 = view.findViewById(R.id.tag_2);
            tag3 = view.findViewById(R.id.tag_3);
            tag4 = view.findViewById(R.id.tag_4);
            tag5 = view.findViewById(R.id.tag_5);
            info1 = view.findViewById(R.id.info_1);
            info2 = view.findViewById(R.id.info_2);
            info3 = view.findViewById(R.id.info_3);
            info4 = view.findViewById(R.id.info_4);
            info5 = view.findViewById(R.id.info_5);
            layoutInfo1 = view.findViewById(R.id.layout_info1);
            layoutInfo2 = view.findViewById(R.id.layout_info2);
            layoutInfo3 = view.findViewById(R.id.layout_info3);
            layoutInfo4 = view.findViewById(R.id.layout_info4);
            layoutInfo5 = view.findViewById(R.id.layout_info5);
            deviceNo = view.findViewById(R.id.device_no);
            deviceMac = view.findViewById(R.id.device_id);
            devicePower = view.findViewById(R.id.device_power);
            checkBox = view.findViewById(R.id.btn_choose);
            imgMove = view.findViewById(R.id.btn_move);
            img_bind = view.findViewById(R.id.img_bind);
            deviceHeader = view.findViewById(R.id.device_header);
            textSignal = view.findViewById(R.id.text_signal);

        }
    }

    /**
     * Returns the live shown list, not a copy, so changes made through it affect what the adapter
     * binds.
     */
    public List<EslObj> getFilterList(){
        return mFilterList;
    }

    /**
     * Moves one item by swapping adjacent entries. For example, moving 1 to 3 swaps (1,2) and then
     * (2,3): the item ends at index 3 and the items at 2 and 3 each shift up by one.
     * notifyItemMoved animates the move without rebinding row numbers.
     */
    public void itemMove(int fromPosition, int toPosition){
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFilterList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFilterList, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition,toPosition);
    }

    /**
     * Checking affects only online devices that are not yet checked. Unchecking clears every shown
     * device, online or not. Both act only on mFilterList.
     */
    public void setAllChecked(boolean isChecked){
        if (mFilterList != null){
            if (isChecked){
                for (int i = 0; i < mFilterList.size(); i++) {
                    if (!mFilterList.get(i).Ischecked()){
                        if (mFilterList.get(i).getOnLine()){//是否在线
                            mFilterList.get(i).checked(true);
                        }
                    }
                }
            }else {
                for (int j = 0; j < mFilterList.size(); j++) {
                    if (mFilterList.get(j).Ischecked()){
                        mFilterList.get(j).checked(false);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Counts over deviceInfoList, not the shown list, so devices that appear only in gdList or a
     * filtered list are counted only when the same objects are also in deviceInfoList.
     */
    public int getCheckedCount(){
        int count = 0;
        if (deviceInfoList != null){
            for (int i = 0; i < deviceInfoList.size(); i++) {
                if (deviceInfoList.get(i).Ischecked()){
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Makes gdList both the shown list and the source for filtering while showGroup is true.
     */
    public void setdeviceGroup(List<EslObj> gdList , boolean showGroup){
        mShowGroup = showGroup;
        this.gdList = gdList;
        // The shown list becomes gdList even when showGroup is false; in that case later filtering
        // draws from deviceInfoList again.
        mFilterList = gdList;
        notifyDataSetChanged();
    }
}
