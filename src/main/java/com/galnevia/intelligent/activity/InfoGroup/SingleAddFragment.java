/*
 * Builds a form for adding one record to the current room, where each of up to five labelled text
 * fields appears only if the room's enable_marks bit for it is set. init loads the room once from
 * the id held by Config, and the add button reuses the same db handle and roomObj. Pressing add
 * requires the first field, gives the record the next serial number for the room, inserts it, then
 * asks whether to keep adding or close the hosting activity.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.view.Config;

public class SingleAddFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "SingleAddFragment";

	private Button btn_add;
	private RelativeLayout layoutMsg1, layoutMsg2, layoutMsg3, layoutMsg4, layoutMsg5;
	private TextView textMark1, textMark2, textMark3, textMark4, textMark5;
	private EditText editMsg1, editMsg2, editMsg3, editMsg4, editMsg5;
	private ImageView cleanMsg1, cleanMsg2, cleanMsg3, cleanMsg4, cleanMsg5;
	/**
	 * Loaded in init and read again on every add, so init must run before any click is handled.
	 */
	private RoomObj roomObj;
	private BaseDB db;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_single_add, container, false);
		init(root);
		return root;
	}

	private void init(View root) {
		btn_add = root.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		layoutMsg1 = root.findViewById(R.id.layout_msg_1);
		layoutMsg2 = root.findViewById(R.id.layout_msg_2);
		layoutMsg3 = root.findViewById(R.id.layout_msg_3);
		layoutMsg4 = root.findViewById(R.id.layout_msg_4);
		layoutMsg5 = root.findViewById(R.id.layout_msg_5);

		textMark1 = root.findViewById(R.id.text_mark_1);
		textMark2 = root.findViewById(R.id.text_mark_2);
		textMark3 = root.findViewById(R.id.text_mark_3);
		textMark4 = root.findViewById(R.id.text_mark_4);
		textMark5 = root.findViewById(R.id.text_mark_5);

		editMsg1 = root.findViewById(R.id.edit_msg_1);
		editMsg2 = root.findViewById(R.id.edit_msg_2);
		editMsg3 = root.findViewById(R.id.edit_msg_3);
		editMsg4 = root.findViewById(R.id.edit_msg_4);
		editMsg5 = root.findViewById(R.id.edit_msg_5);

		cleanMsg1 = root.findViewById(R.id.clean_msg_1);
		cleanMsg1.setOnClickListener(this);
		cleanMsg2 = root.findViewById(R.id.clean_msg_2);
		cleanMsg2.setOnClickListener(this);
		cleanMsg3 = root.findViewById(R.id.clean_msg_3);
		cleanMsg3.setOnClickListener(this);
		cleanMsg4 = root.findViewById(R.id.clean_msg_4);
		cleanMsg4.setOnClickListener(this);
		cleanMsg5 = root.findViewById(R.id.clean_msg_5);
		cleanMsg5.setOnClickListener(this);

		String roomid = Config.getInstance().getCurrRoomid();
		db = BaseDB.getInstance(getContext());

		// roomObj is used right after without a check, so the current room id from Config must
		// match a stored room.
		roomObj = DBInfoRoom.findById(db, roomid);

		// Bit n-1 of this mask enables field n; for example 0x05, binary 101, keeps fields 1 and 3
		// and hides fields 2, 4 and 5 together with their labels.
		int flag = roomObj.getEnable_marks();

		//1 0x01,marks1
		if ((flag & 0x01) == 0x01) {
			textMark1.setText(roomObj.getMarkName(1));
		} else {
			textMark1.setVisibility(View.GONE);
			layoutMsg1.setVisibility(View.GONE);
		}

		//0x02 marks2
		if (((flag >> 1) & 0x01) == 0x01) {
			textMark2.setText(roomObj.getMarkName(2));
		} else {
			textMark2.setVisibility(View.GONE);
			layoutMsg2.setVisibility(View.GONE);
		}

		//0x04 marks3
		if (((flag >> 2) & 0x01) == 0x01) {
			textMark3.setText(roomObj.getMarkName(3));
		} else {
			textMark3.setVisibility(View.GONE);
			layoutMsg3.setVisibility(View.GONE);
		}

		//0x08 marks4
		if (((flag >> 3) & 0x01) == 0x01) {
			textMark4.setText(roomObj.getMarkName(4));
		} else {
			textMark4.setVisibility(View.GONE);
			layoutMsg4.setVisibility(View.GONE);
		}

		//0x10 marks5
		if (((flag >> 4) & 0x01) == 0x01) {
			textMark5.setText(roomObj.getMarkName(5));
		} else {
			textMark5.setVisibility(View.GONE);
			layoutMsg5.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			InfoObj infoObj = new InfoObj();
			// The serial is the room's current item count plus one, so with 3 stored items the new
			// record gets 4; it is computed before validation, and a rejected attempt simply
			// discards it.
			int serial = DBInfo.getItemSize(db, roomObj.getRoom_id()) + 1;

			String msg1 = editMsg1.getText().toString();
			String msg2 = editMsg2.getText().toString();
			String msg3 = editMsg3.getText().toString();
			String msg4 = editMsg4.getText().toString();
			String msg5 = editMsg5.getText().toString();

			// Only field 1 is required; fields 2 to 5 may be empty, and hidden fields are still
			// read and stored with whatever text they hold.
			if (TextUtils.isEmpty(msg1)) {
				Log.w(TAG, msg1);
				Log.w(TAG, msg2);
				Log.w(TAG, msg3);
				Log.w(TAG, msg4);
				Log.w(TAG, msg5);
				// The toast names the missing field by the room's first mark name, followed by the
				// if_empty string.
				Toast.makeText(getContext(), roomObj.getMarkName(1) + getString(R.string.if_empty), Toast.LENGTH_LONG).show();
				return;
			}

			infoObj.setRoomObj(roomObj);
			infoObj.setSerial(serial);
			infoObj.setMsg(1, editMsg1.getText().toString());
			infoObj.setMsg(2, editMsg2.getText().toString());
			infoObj.setMsg(3, editMsg3.getText().toString());
			infoObj.setMsg(4, editMsg4.getText().toString());
			infoObj.setMsg(5, editMsg5.getText().toString());

			DBInfo.insert(db, infoObj);
			// The dialog opens only after insert has been called, so either choice comes after the
			// record was handed to the database.
			showContinueDialog();

			break;
		// Each clean icon clears only its own field; all five icons were wired to this listener in
		// init.
		case R.id.clean_msg_1:
			editMsg1.setText("");
			break;

		case R.id.clean_msg_2:
			editMsg2.setText("");
			break;

		case R.id.clean_msg_3:
			editMsg3.setText("");
			break;

		case R.id.clean_msg_4:
			editMsg4.setText("");
			break;
		case R.id.clean_msg_5:
			editMsg5.setText("");
			break;
		default:
			break;

		}
	}

	/**
	 * 添加一条信息后弹出的对话框
	 */
	private void showContinueDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.make_sure_continue);
		builder.setPositiveButton(R.string.continue_add, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Continuing only closes the dialog; nothing clears the fields, so the next add
				// starts from the previous values unless the user clears them.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.exit_add, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exiting finishes the hosting activity, which also removes this fragment.
				getActivity().finish();
			}
		});
		builder.show();
	}

}
