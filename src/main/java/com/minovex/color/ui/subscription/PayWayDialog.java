/*
 * Shows a dialog for choosing one of two payment options, with a pay button. setupViews runs from
 * onCreate: it inflates the layout, marks the first option as selected and sends clicks from both
 * option rows and the button to onClick. The choice is held only in the selected state of the two
 * check images. The pay button closes the dialog and then calls the registered OnPayListener,
 * which takes no arguments.
 */
package com.minovex.color.ui.subscription;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovex.color.R;

public class PayWayDialog extends Dialog implements View.OnClickListener {

	public PayWayDialog(Context context) {
		super(context, R.style.com_facebook_auth_dialog);
		// Kept so that setupViews can inflate the layout and read the display metrics.
		this.context = context;
	}

	private ImageView wechatCheckbox;
	private ImageView alipayCheckbox;
	private RelativeLayout wechatLayout;
	private RelativeLayout alipayLayout;
	private Context context;
	private Button payButton;
	private OnPayListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	public void setupViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_way, null);
		setContentView(view);

		wechatLayout = view.findViewById(R.id.layout_wechat);
		alipayLayout = view.findViewById(R.id.layout_alipay);
		payButton = view.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.layout_btn);
		wechatCheckbox = view.findViewById(R.id.img_checkbox_wx);
		alipayCheckbox = view.findViewById(R.id.img_checkbox_alipay);

		// The first option starts selected. Each row click selects its own image and clears the
		// other, so exactly one of the two stays marked.
		wechatCheckbox.setSelected(true);
		alipayCheckbox.setSelected(false);

		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The window width becomes 80% of the screen width in pixels, truncated by the int cast.
		// For example, a screen 1080 px wide gives 864 px.
		params.width = (int) (dm.widthPixels * 0.8);
		window.setAttributes(params);
	}

	public void setOnPayListener(OnPayListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_wechat:
				wechatCheckbox.setSelected(true);
				alipayCheckbox.setSelected(false);
				break;
			case R.id.layout_alipay:
				wechatCheckbox.setSelected(false);
				alipayCheckbox.setSelected(true);
				break;
			case peace.meditation.mindfulness.sleep.anxiety.free.R.id.layout_btn:
				// The dialog is dismissed before the listener is notified. With no listener set,
				// the button only closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onPay();
				}
				break;
		}
	}

	/**
	 * The listener is read when the button is clicked, so setOnPayListener works at any time
	 * before that click.
	 */
	public interface OnPayListener {
		void onPay();
	}
}
