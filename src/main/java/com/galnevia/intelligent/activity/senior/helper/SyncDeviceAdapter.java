/*
 * Binds a list of DeviceInfo entries to item_device rows, showing each MAC and its power value
 * after a Chinese battery label. The constructor keeps the list reference it is given, so changes
 * the caller makes to that list appear after the next notify call.
 */
package com.galnevia.intelligent.activity.senior.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevia.intelligent.R;

import java.util.ArrayList;
import java.util.List;

public class SyncDeviceAdapter extends RecyclerView.Adapter{

    private Context context;
    List<DeviceInfo> deviceList = new ArrayList<>();

    public SyncDeviceAdapter(Context context, List<DeviceInfo> deviceInfos){
        this.context = context;
        this.deviceList = deviceInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device,viewGroup,false);
        return new SyncDeviceAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        
        MyViewHolder viewHolder = (MyViewHolder) holder;

        String mac = deviceList.get(i).getMac();
        // For example, a power of "80%" is shown as "电量：80%".
        String power = "电量：" + deviceList.get(i).getPower();
        viewHolder.textMac.setText(mac);
        viewHolder.textPower.setText(power);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return deviceList == null ? 0 : deviceList.size();
    }

    /**
     * Holds the MAC and power text views of one row, looked up once when the row view is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textMac;
        TextView textPower;

        public MyViewHolder(View view){
            super(view);
            textMac = view.findViewById(R.id.device_id);
            textPower = view.findViewById(R.id.device_power);
        }
    }
}
