/*
 * Home screen fragment that shows today's order count and money totals for the configured store
 * and routes taps to other screens. onActivityCreated binds the views first. setData then loads
 * appid, key, ma, the store id, model and docking from SharedUtil, stamps today's date and starts
 * newRequestDayData, whose callback writes the results into the text views. The click handlers
 * read ma, model and docking when a tap happens, and onHiddenChanged re-runs setData each time the
 * fragment is shown again, so both the figures and the routing follow the latest stored settings.
 */
package com.example.eightfacepayment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.activitys.AdvertisingActivity;
import com.example.eightfacepayment.activitys.AdvertisingActivity1;
import com.example.eightfacepayment.activitys.AdvertisingActivity2;
import com.example.eightfacepayment.activitys.BusinessReportActivity;
import com.example.eightfacepayment.activitys.DockingModeActivity;
import com.example.eightfacepayment.activitys.DockingModeActivity1;
import com.example.eightfacepayment.activitys.GatheringActivity;
import com.example.eightfacepayment.activitys.GatheringActivity1;
import com.example.eightfacepayment.activitys.OrderRefundActivity;
import com.example.eightfacepayment.activitys.OrderRefundActivity1;
import com.example.eightfacepayment.activitys.PortActivity;
import com.example.eightfacepayment.activitys.PortActivity1;
import com.example.eightfacepayment.activitys.USBActivity;
import com.example.eightfacepayment.bean.NewBusinessReportBean;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeFrag extends Fragment {

    private LinearLayout ll_gathering;
    private LinearLayout ll_refund;
    private TextView tv_amount_received;
    private TextView tv_countsum;
    private TextView tv_money_sum;
    private MyApplication myApplication;
    private TextView tv_rate;
    private TextView tv_refund_money;
    private LinearLayout ll_face;
    private String user;
    private String secretkey;
    private SharedUtil sharedUtil;
    private String appid;
    private String key;
    /**
     * This default applies only until setData replaces it from SharedUtil. The order-list and
     * refund handlers compare against this exact text.
     */
    private String ma = "金股";  //默认金股
    private int sid;
    private String model;  //指定型号
    private String docking;//指定对接方式
    private String today;
    private String random;
    private TextView tvJingYing;
    private ImageView ivJingYing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with no parent ignores the root's layout_ attributes, so the fragment
        // container decides its size.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first because the request started in setData writes its results into the
        // views found there.
        initUI();
        setData();
        setListener();
    }

    private void initUI() {
        myApplication = (MyApplication) getActivity().getApplication();
        ll_gathering = getView().findViewById(R.id.ll_gathering);
        ll_refund = getView().findViewById(R.id.ll_refund);
        tv_amount_received = getView().findViewById(R.id.tv_amount_received);
        tv_countsum = getView().findViewById(R.id.tv_countsum);
        tv_money_sum = getView().findViewById(R.id.tv_money_sum);
        tv_refund_money = getView().findViewById(R.id.tv_refund_money);
        tvJingYing = getView().findViewById(R.id.home_tv_jingying);
        ivJingYing = getView().findViewById(R.id.home_iv_jingying);
        ll_face = getView().findViewById(R.id.ll_face);

    }

    private void setData() {
        sharedUtil = SharedUtil.getShare(getContext());
        appid = sharedUtil.getAppId();
        key = sharedUtil.getKey();
        ma = sharedUtil.getMa();
        sid = sharedUtil.getStoreId();
        model = sharedUtil.getModel();
        docking = sharedUtil.getDocking();
        // This value is sent as nonce_str and is also part of the signature input, so every
        // request carries the same one.
        secretkey = "YOUR_SECRET_KEY";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted in the device's default time zone and used as both sdate and
        // edate, so the query covers only the current local day.
        today = formatter.format(new Date(System.currentTimeMillis()));

        newRequestDayData();
    }

    private void setListener() {
        ll_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model must not be null here because equals is called on it. Any value other than
                // this text takes the docking branch.
                if (model.equals("独立模式")) {
                    // Two ma values share the first screen and the default ma value opens the
                    // second. Every other value, including an empty one, opens the third.
                    if (ma.equals("君时达") || ma.equals("联迪")) {
                        Intent intent = new Intent(getContext(), AdvertisingActivity.class);
                        startActivity(intent);
                    } else if (ma.equals("金股")) {
                        Intent intent = new Intent(getContext(), AdvertisingActivity1.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), AdvertisingActivity2.class);
                        startActivity(intent);
                    }
                } else {
                    //对接模式---指定类型
                    if (docking.equals("1")) {
                        Intent intent = new Intent(getContext(), DockingModeActivity.class);
                        startActivity(intent);
                    } else if (docking.equals("2")) {
                        Intent intent = new Intent(getContext(), DockingModeActivity1.class);
                        startActivity(intent);
                    } else if (docking.equals("3")) {
                        Intent intent = new Intent(getContext(), PortActivity.class);
                        intent.putExtra("HID", "port");
                        startActivity(intent);
                    } else if (docking.equals("4")) {
                        Intent intent = new Intent(getContext(), PortActivity1.class);
                        startActivity(intent);
                    } else if (docking.equals("5")) {
                        Intent intent = new Intent(getContext(), USBActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
        tvJingYing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BusinessReportActivity.class));
            }
        });
        ivJingYing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BusinessReportActivity.class));
            }
        });
        ll_gathering.setOnClickListener(new View.OnClickListener() {//收银订单
            @Override
            public void onClick(View v) {
                // Only the default ma value opens the second order-list screen, and any other
                // value opens the first.
                if (!ma.equals("金股")) {
                    Intent intent = new Intent(getContext(), GatheringActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), GatheringActivity1.class);
                    startActivity(intent);
                }
            }
        });

        ll_refund.setOnClickListener(new View.OnClickListener() {//退款订单
            @Override
            public void onClick(View v) {
                // This uses the same ma split as the order list, so the two buttons route in step.
                if (!ma.equals("金股")) {
                    Intent intent = new Intent(getContext(), OrderRefundActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), OrderRefundActivity1.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 当日详情参数
     */
    private void newRequestDayData() {

        // The request body puts appid and method at the top level, the query fields under data,
        // and adds a sign over those data fields computed with the stored key.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", appid);
            obj.put("method", "mch_orderCount");

            JSONObject dataObj = new JSONObject();
            dataObj.put("store_id", sid);
            dataObj.put("status", 4);
            dataObj.put("sdate", today);
            dataObj.put("edate", today);
            dataObj.put("nonce_str", secretkey);
            obj.put("data", dataObj);
            // This map repeats the data object's fields as strings so SignUtil.getSign signs the
            // same values that are sent. A field added to or changed in one must be matched in the
            // other.
            Map<String, String> map = new HashMap<>();
            map.put("store_id", sid + "");
            map.put("status", "4");
            map.put("sdate", today);
            map.put("edate", today);
            map.put("nonce_str", secretkey);
            //生成签名
            String sign = SignUtil.getSign(map, key);
            obj.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadData.lodajson2(getContext(), "", obj, new LoadData.ApiRequestCallBack1() {

            // These fields hold the last parsed values only for use inside this callback.
            private String tradeCount;
            private double money;
            private double refundMoney;
            private double payMoney;

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Clearing first keeps figures from a previous request from surviving a response
                // that does not fill them.
                tv_amount_received.setText("");
                tv_countsum.setText("");
                tv_money_sum.setText("");
                tv_refund_money.setText("");
                NewBusinessReportBean newBusinessReportBean = GsonUtil.JsonObjToClsObj(jsonObject, NewBusinessReportBean.class);
                int code = newBusinessReportBean.getCode();
                // Only code 100 fills the views. Any other code ends here with blank figures and
                // no message.
                if (code == 100) {
                    NewBusinessReportBean.DataBean data = newBusinessReportBean.getData();
                    if (data != null) {
                        tradeCount = data.getCount();
                        tv_countsum.setText(tradeCount + "");
                        money = data.getTotal();
                        // Divides by 100 and rounds half-up to two places. A total of 12345
                        // becomes 123.45 and shows as ¥123.45, while 1000 becomes 10.0 and shows
                        // as ¥10.0 because the double is printed as is.
                        double cashMoney = new BigDecimal(money / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_money_sum.setText("¥" + cashMoney);

                        // The refund total and the received amount below use the same conversion.
                        refundMoney = data.getRe_total();
                        double refundTotal = new BigDecimal(refundMoney / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_refund_money.setText("¥" + refundTotal);

                        payMoney = data.getSuc_total();
                        double payMoneys = new BigDecimal(payMoney / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_amount_received.setText("¥" + payMoneys);
                    } else {
                        // isAdded guards getResources, which throws once the fragment is detached,
                        // for example when the response arrives after the screen has been left.
                        if (isAdded())
                            ToastUtil.show(getContext(), getResources().getString(R.string.daydataok_nodata));
                    }
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // The toast shows only while the fragment is attached, but the views are cleared
                // either way.
                if (isAdded())
                    ToastUtil.show(getActivity(), getResources().getString(R.string.request_daydata_failed) + volleyError.getMessage());
                tv_amount_received.setText("");
                tv_countsum.setText("");
                tv_money_sum.setText("");
                tv_refund_money.setText("");
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the settings and requests today's figures again each time the fragment is
            // shown, so changes made elsewhere appear without recreating it.
            setData();
        }
    }
}
