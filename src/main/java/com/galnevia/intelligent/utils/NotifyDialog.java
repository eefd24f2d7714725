/*
 * Shows a custom dialog with a confirm button and an optional title, message, text input and close
 * image. Callers set the texts, flags and listeners first. onCreate runs when the dialog is first
 * shown: it inflates the layout, then looks up the views, applies the stored values and wires the
 * clicks, in that order. Values set after that first show are stored but never reach the views.
 */
package com.galnevia.intelligent.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;

public class NotifyDialog extends Dialog {
	private Context context = null;
	private TextView titleTv,messageTv;
	private EditText inputEtv;
	private String titleStr = null;
	private String messageStr = null;
	private String inputStr=null;
	private String yesStr;
	private Button yes;
	private ImageView imgCancel;

	private onYesOnclickListener yesOnclickListener = null;
	private onCancelOnclickListener cancelOnclickListener = null;
	/**
	 * isEdit reveals the input field and blocks typing a space. isCancel reveals the close image.
	 * Both are fixed at construction.
	 */
	private boolean isEdit=false,isCancel=false;

	public NotifyDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		isEdit=false;
	}
	public NotifyDialog(Context context,boolean isEdit) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.isEdit=isEdit;
	}
	public NotifyDialog(Context context,boolean isEdit,boolean isCancel) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.isEdit=isEdit;
		this.isCancel=isCancel;
	}





	/**
	 * 点击确定回调接口
	 * 
	 */
	public interface onYesOnclickListener {
		public void onYesClick();
	}
	
	/**
	 * 点击取消回调接口
	 * 
	 */
	public interface onCancelOnclickListener {
		public void onCancelClick();
	}
	
	/**
	 * 设置确定按钮，回调函数
	 */
	public void setYesOnclickListener(String str,
			onYesOnclickListener onYesOnclickListener) {
		// A null label keeps the button text that the layout defines.
		if (str!=null) {
			this.yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}
	
	/**
	 * 设置取消按钮，回调函数
	 */
	public void setCancelOnclickListener(
			onCancelOnclickListener onCancelOnclickListener) {

		this.cancelOnclickListener = onCancelOnclickListener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_dialog);

		// Touches outside the window do not dismiss the dialog.
		setCanceledOnTouchOutside(false);

		// initView has to run first, because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();

	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		yes = findViewById(R.id.yes);
		titleTv = findViewById(R.id.title);
		messageTv = findViewById(R.id.message);
		inputEtv = findViewById(R.id.input_rename);
		imgCancel=findViewById(R.id.btn_cancel);
	}

	/**
	 * 初始化界面显示的数据
	 */
	private void initData() {
		if (titleStr != null) {
			titleTv.setText(titleStr);
		}else {
			titleTv.setVisibility(View.GONE);
		}
		
		if (messageStr != null) {
			messageTv.setText(messageStr);
		}else {
			messageTv.setVisibility(View.GONE);
		}
		
		if(yesStr!=null){
			yes.setText(yesStr);
		}

		// The input is revealed and the space filter attached only when isEdit is set.
		if(inputEtv!=null&&isEdit){
			inputEtv.setVisibility(View.VISIBLE);
			setEditTextInhibitInputSpace(inputEtv);
		}
		if(isCancel){
			imgCancel.setVisibility(View.VISIBLE);
		}

		// inputStr is written into the field whether or not the field is visible.
		if(inputStr!=null){
			inputEtv.setText(inputStr);
		}
	}
	
	/**
	 * 初始化确定和取消的点击事件
	 */
	private void initEvent() {
		// Neither click dismisses the dialog, so the listener has to call dismiss if it wants the
		// dialog closed. With no listener set, the click does nothing.
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
			}
		});
		imgCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelOnclickListener != null) {
					cancelOnclickListener.onCancelClick();
				}
			}
		});
	}
	

	
	/**
	 * 从外界Activity为Dialog设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleStr = title;
	}
	
	/**
	 * 从外界Activity为Dialog设置标题
	 * 
	 * @param id
	 */
	@Override
	public void setTitle(int id) {
		// This override only stores the resolved string, so the window title is not set. The text
		// appears in the layout's title view during onCreate.
		titleStr = context.getResources().getString(id);
	}
	
	
	/**
	 * 从外界Activity为Dialog设置提示内容
	 * 
	 * @param message 提示内容
	 */
	public void setMessage(String message) {
		messageStr = message;
	}
	
	/**
	 * 从外界Activity为Dialog设置提示内容
	 * 
	 * @param id 提示内容
	 */
	public void setMessage(int id) {
		messageStr = context.getResources().getString(id);
	}
	/**
	 * 从外界Activity为Dialog设置输入框文字
	 *
	 * @param input 输入框文字
	 */
	public void setInput(String input) {
		inputStr = input;
	}

	/**
	 * 从外界Activity为Dialog设置输入框文字
	 *
	 * @param id 输入框文字的资源id
	 */
	public void setInput(int id) {
		inputStr = context.getResources().getString(id);
	}

	/**
	 * 获取输入框文字
	 */
	public String getInput(){
		// Reads the field found in onCreate, so call it only after the dialog has been shown.
		String input = inputEtv.getText().toString();
		if(input==null){
			input="";
		}
		return input;
	}

	/**
	 * Replaces every filter on the EditText, a maxLength filter included, with one filter. That
	 * filter drops an insertion equal to exactly one space. Pasting "a b" in one commit still
	 * passes.
	 */
	public static void setEditTextInhibitInputSpace(EditText editText){
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning an empty string rejects the inserted text, and returning null accepts
				// it unchanged.
				if (" ".equals(source.toString())) {
					return "";
				}
				return null;
			}
		};
		editText.setFilters(new InputFilter[]{filter});
	}
}
