/*
 * A bank card list row that shows the card's bank code, type name, masked number and logo, and
 * reports unbind clicks. The AttributeSet constructor lets the row be inflated from XML. init must
 * run after inflation because it looks up its child views by resource name. The logo is downloaded
 * on a background thread and set back on the caller's Looper thread. The listener receives the
 * full card number, while only the last four digits are displayed.
 */
package com.letv.letvsdk.activity.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeBankCardInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BankCardItemView extends LinearLayout {

    /**
     * Kept for the resource-name lookups in init.
     */
    private Context context;

    public BankCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void init(final LeBankCardInfo cardInfo, final BankCardItemListener listener) {
        Button unbindBtn = (Button) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_unbind_btn"));
        TextView bankCardName = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_name"));
        TextView bankCardType = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_type"));
        TextView bankCardNumber = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_number"));
        ImageView bankCardLogo = (ImageView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_logo"));

        // The name field shows the bank code value, not a separate bank name.
        bankCardName.setText(cardInfo.getBank_code());
        bankCardType.setText(cardInfo.getCard_ty_name());
        // Only a masked form is displayed; the full number still reaches the listener on click.
        bankCardNumber.setText(hideBankCardNumber(cardInfo.getCard_no()));
        // Starts a background download for each bound row; the image is set later, when the
        // Handler runs.
        getBitmapFromURL(bankCardLogo, cardInfo.getLogo_url());

        unbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The unmasked card number is passed on, so the unbind request gets the whole
                    // number.
                    listener.onClickItem(cardInfo.getCard_no());
                }
            }
        });
    }

    /**
     * Downloads the logo on a new thread and hands the bitmap back through a Handler.
     * Handler(Callback) binds to the calling thread's Looper, so this must be called on a Looper
     * thread such as the UI thread. If decoding yields null, the image stays unchanged. An
     * IOException is only printed; the stream and the connection are closed either way.
     */
    public static void getBitmapFromURL(final ImageView imageView, final String src) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null && msg.obj != null && msg.obj instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(src);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    Bitmap bitmap;
                    try (InputStream input = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                    Message message = Message.obtain();
                    message.obj = bitmap;
                    // sendMessage targets this handler anyway, so the message is delivered to the
                    // thread that created it.
                    message.setTarget(handler);
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps the last four characters behind a leading space, e.g. "6222021234567890" becomes "
     * 7890". A null, empty or four-character-or-shorter value gets the fixed placeholder.
     */
    private String hideBankCardNumber(String bankCardNumber) {
        if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() > 4) {
            int length = bankCardNumber.length();
            return new StringBuilder(" ").append(bankCardNumber.substring(length - 4, length)).toString();
        }
        return " ＊＊＊＊ ";
    }

    /**
     * Takes the full card number of the row whose unbind button was pressed.
     */
    public interface BankCardItemListener {
        void onClickItem(String card_num);
    }
}
