// Stand-in for the bank-card OCR SDK's scan screen (dalravex.bankcard.CardRecoActivity), a camera activity over the native engine.
package dalravex.bankcard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The scan screen. The stand-in engine reports no version (no licence), so no frame is read:
 * the screen reports the scan failed and closes.
 */
public class CardRecoActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BankManager manager = BankManager.getInstance();
        manager.setActivity(this);
        if (manager.getKernelVersion().isEmpty()) {
            manager.setStatus(-1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BankManager.getInstance().setActivity(null);
        BankManager.getInstance().callBackData();
    }

    public Handler getmHandler() {
        return handler;
    }
}
