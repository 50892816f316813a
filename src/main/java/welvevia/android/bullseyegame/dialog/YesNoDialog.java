/*
 * A two-button dialog shown over Registry.activity: callers chain setMessage, setYesButton and
 * setNoButton before it is shown, because onCreate copies those values into its views only once.
 * useSymbols, fixed at construction, picks one of two layouts with their own view ids. A click on
 * either button calls the matching listener, if any, and then dismisses the dialog.
 */
package welvevia.android.bullseyegame.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;

/** Two button dialog. Uses layout dialog_yes_no (or dialog_yes_no_symb_lang)
 * to draw one message and two buttons.
 */
public class YesNoDialog extends Dialog implements View.OnClickListener {

	private String message, noText, yesText;
	private DialogInterface.OnClickListener noListener, yesListener;
	private boolean useSymbols;

	public YesNoDialog(boolean useSymbols) {
		super(Registry.activity);
		this.useSymbols = useSymbols;
	}

	public YesNoDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public YesNoDialog setNoButton(String noText, DialogInterface.OnClickListener listener) {
		this.noText = noText;
		noListener = listener;
		return this;
	}

	public YesNoDialog setYesButton(String yesText, DialogInterface.OnClickListener listener) {
		this.yesText = yesText;
		yesListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {

		// Ids from both layouts are accepted, but listeners always receive the plain-layout id as
		// their which value, so callers can test one id whatever useSymbols was.
		switch (v.getId()) {
		case R.id.dialog_yn_btn_yes:
		case R.id.dialog_yn_btn_yes_sl:
			if (yesListener != null) {
				yesListener.onClick(this, R.id.dialog_yn_btn_yes);
			}
			break;
		case R.id.dialog_yn_btn_no:
		case R.id.dialog_yn_btn_no_sl:
			if (noListener != null) {
				noListener.onClick(this, R.id.dialog_yn_btn_no);
			}
			break;
		}
		// Dismissal follows every click, even when that button has no listener.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int layout = useSymbols ? R.layout.dialog_yes_no_symb_lang : R.layout.dialog_yes_no;
		setContentView(layout);

		TextView tv = (TextView)findViewById(useSymbols ? R.id.dialog_txt_msg_sl : R.id.dialog_txt_msg);
		tv.setText(message);
		Button b = (Button) findViewById(useSymbols ?  R.id.dialog_yn_btn_yes_sl : R.id.dialog_yn_btn_yes);
		b.setText(yesText);
		b.setOnClickListener(this);
		b = (Button) findViewById(useSymbols ? R.id.dialog_yn_btn_no_sl : R.id.dialog_yn_btn_no);
		b.setText(noText);
		b.setOnClickListener(this);
		Window w = getWindow();
		if (w != null) {
			// Replaces the default dialog background so only what the layout draws is visible.
			w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
	}
}
