package com.talvatia.mobile.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.R;
import com.talvatia.mobile.util.DialogUtils;
import com.talvatia.mobile.util.EncryptUtils;
import com.talvatia.mobile.util.KeyUtilRandom;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Screen for entering a merchant code, amount, order number and user id, checking them, signing
 * them with an MD5 digest and handing them to FyPay for a WeChat payment.
 */
public class WXEntryActivity extends Activity {

    public static final int THREAD_FIRST = 0;

    /**
     * The user-id field is bound to the view id mchnt_cd, while the merchant-code field uses
     * mchntCd.
     */
    private EditText mchntCd, amout, mchntorderid,mchntUserId;

    /**
     * Overwritten on every WeChatPay or Pay click with the digest of the current form values.
     */
    private String sign;
    private Button WeChatPay;

    /**
     * The same value goes into both the signed string and the bundle, so changing it here keeps
     * the two in step.
     */
    private String backurl = "www.baidu.com";//异步通知地址

    TextView release_tv;

    String mchnt_key ="";
    private String ordernumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // FyPay is initialised with this activity and switched to non-development mode before any
        // payment call can happen.
        FyPay.init(this);           //初始化
        FyPay.setDev(false);        //开发模式与生产模式

        // Must follow setContentView, because findViewById returns views only from the inflated
        // layout.
        initView();


    }



    private void initView() {
        mchntCd = findViewById(R.id.mchntCd);
        amout = findViewById(R.id.amout);
        mchntorderid = findViewById(R.id.mchntorderid);
        mchntUserId = findViewById(R.id.mchnt_cd);
        // Prefills a fresh 9-character numeric order number each time the activity is created.
        mchntorderid.setText(KeyUtilRandom
                .getRandom(9, KeyUtilRandom.TYPE.NUMBER));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Takes a View so it can serve as a click handler; any failed check shows a dialog and returns
     * before anything is signed or sent.
     */
    public void WeChatPay(View view){
        //参数校验
        if (mchntCd.getText().toString() == null
                || "".equals(mchntCd.getText().toString())) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的商户号");
            return;
        }
        // Amounts containing "." are rejected, so only whole-number strings such as "100" pass
        // this check.
        if (amout.getText().toString() == null
                || "".equals(amout.getText().toString())
                || amout.getText().toString().contains(".")) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的金额");
            return;
        }
        if (mchntorderid.getText().toString() == null
                || "".equals(mchntorderid.getText().toString())) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的商户订单号");
            return;
        }
        if (mchntUserId.getText().toString()==null||"".equals(mchntUserId.getText().toString())){
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的用户编号");
            return;
        }

        // Fields are joined with "|" in a fixed order: merchant code, order number, user id,
        // amount, callback address, "08", "2.0" and the key. For example, M1, 123456789, U1 and
        // 100 give "M1|123456789|U1|100|…".
        String result=mchntCd.getText().toString()+"|"+mchntorderid.getText().toString()+"|"+mchntUserId.getText().toString()+
                "|"+amout.getText().toString()+"|"+backurl+"|"+"08"+"|"+"2.0"+"|"+"YOUR_MCHNT_KEY";

        // trim removes only leading and trailing whitespace, and the hex digest is lower-cased
        // before it is stored in sign.
        sign = EncryptUtils.md5Encrypt(result.trim())
                .toLowerCase();
        // The bundle carries the same values and the constants "08" and "2.0" used in the signed
        // string, so both places must change together.
        Bundle bundle = new Bundle();
        bundle.putString(FyPay.KEY_ACTUAL_MONEY,amout.getText().toString());
        bundle.putString(FyPay.KEY_MCHNT_CD,mchntCd.getText().toString());
        bundle.putString(FyPay.KEY_PAY_TYPE,"weixin");
        bundle.putString(FyPay.KEY_MCHNT_ORDER_NO, mchntorderid.getText().toString());
        bundle.putString(FyPay.KEY_MCHNT_USER_ID, mchntUserId.getText().toString());
        bundle.putString(FyPay.KEY_TYPE, "08");
        bundle.putString(FyPay.KEY_BACKURL, backurl);
        bundle.putString(FyPay.KEY_VERSION, "2.0");
        bundle.putString(FyPay.KEY_SIGN, sign);
        FyPay.WeChatPay(this, bundle, new FyWeChatPayCallBack() {
            @Override
            public void onWeChatPayComplete(String rspCode, String rspDesc, PayReq req) {
                // The dialog shows the description, the code and the prepay id from the returned
                // PayReq, joined with "|".
                DialogUtils.showDialog(WXEntryActivity.this, rspDesc + "|" + rspCode + "|" + req.prepayId);
            }
        });


    }

    /**
     * Repeats the same four checks and builds the signature in the same order as WeChatPay.
     */
    public void Pay(View view) {

        //参数校验
        if (mchntCd.getText().toString() == null
                || "".equals(mchntCd.getText().toString())) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的商户号");
            return;
        }
        if (amout.getText().toString() == null
                || "".equals(amout.getText().toString())
                || amout.getText().toString().contains(".")) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的金额");
            return;
        }
        if (mchntorderid.getText().toString() == null
                || "".equals(mchntorderid.getText().toString())) {
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的商户订单号");
            return;
        }
        if (mchntUserId.getText().toString()==null||"".equals(mchntUserId.getText().toString())){
            DialogUtils.showDialog(WXEntryActivity.this,
                    "请输入正确的用户编号");
            return;
        }

        //拼接参数，用于MD5签名
        String result=mchntCd.getText().toString()+"|"+mchntorderid.getText().toString()+"|"+mchntUserId.getText().toString()+
                "|"+amout.getText().toString()+"|"+backurl+"|"+"08"+"|"+"2.0"+"|"+"YOUR_MCHNT_KEY";

        //MD5签名
        sign = EncryptUtils.md5Encrypt(result.trim())
                .toLowerCase();

        Bundle data = new Bundle();
        data.putString(FyPay.KEY_ACTUAL_MONEY,amout.getText().toString());   //支付金额 string
        data.putString(FyPay.KEY_MCHNT_CD,mchntCd.getText().toString());     //商户号   string


    }


}
