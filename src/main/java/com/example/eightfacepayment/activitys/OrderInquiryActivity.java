/*
 * Order-inquiry screen for merchants. The user picks a date range, payment type and status, and
 * the screen sends a signed mch_orderList request, then shows the returned orders in a list with
 * their count and total. For the order selected in the list, the screen can send an
 * auto_orderRefund request or print tickets. The adapter's selected index (getNum, -1 for none)
 * and the shared list together drive the refund and print actions. appid and key come from
 * SharedUtil, and a fresh nonce is made before every request. initWidget must run view setup,
 * settings, pickers and dialogs before the first query, because the query reads those views and
 * fields.
 */
package com.example.eightfacepayment.activitys;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.ItemOrderInquiryAdapters;
import com.example.eightfacepayment.bean.NewRefundBean;
import com.example.eightfacepayment.bean.OrderEntity1;
import com.example.eightfacepayment.dialog.RefundMsgDialog;
import com.example.eightfacepayment.dialog.RefundTipsDialog;
import com.example.eightfacepayment.dialog.TypeDialog;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.view.datepicker.DateFormatUtils;
import com.example.eightfacepayment.view.datepicker.MDatePickerDailog;
import com.qbw.customview.RefreshLoadMoreLayout;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

//订单查询
public class OrderInquiryActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,RefreshLoadMoreLayout.CallBack {

    /**
     * Initialised with a Config built from this activity, which implements the layout's CallBack,
     * so the onRefresh and onLoadMore methods below are reached through it.
     */
    private RefreshLoadMoreLayout mRefreshloadmore;
    /**
     * First visible row seen during the last scroll step; onScroll updates it only while
     * scrollFlag is set.
     */
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;// 标记是否滑动
    private RelativeLayout rl_source_type;
    private TextView tv_source_type;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private ImageView iv_goto111;
    private TextView tv_type_show;
    private RelativeLayout rl_pay_type;
    private TextView tv_state_show;
    private RelativeLayout rl_operation_state;
    private TextView tv_query;
    private TextView tv_refund;
    private TextView tv_countsum;
    private TextView tv_net_receipts_money;
    private ListView lv_order_records;
    private Button bt_print_ticket;
    /**
     * Created together with the adapter in setListData and then shared with it, so a non-null list
     * also means itemOrderInquiryAdapters exists; the refund and print checks rely on this.
     */
    private List<OrderEntity1.DataBean.OrderDataBean> list;
    private ItemOrderInquiryAdapters itemOrderInquiryAdapters;

    private MDatePickerDailog startDailog, endDailog;
    /**
     * Index into SERVICE, set by the payment-type picker; 0 (all) until the user chooses.
     */
    private int payNum=0;
    /**
     * Index into STATUS, set by the status picker; position 0 is "all" and maps to status 4.
     */
    private int statesNum=0;
    /**
     * Set by the source picker, but it is not part of the request built in queryOrder or
     * queryOrder1.
     */
    private int sourceNum=0;
    // mch_orderList's status for each statesNum (4 all, 1 paid, 3 not paid) and service for each payNum
    private static final int[] STATUS={4,3,1,3,3};
    /**
     * Same order as payTypes in initDialog (all, alipay, wetchat), so a picker position can index
     * this array directly.
     */
    private static final String[] SERVICE={"all","ali","wx"};

    private TypeDialog typeDialog;
    private List<String> payTypes;
    private List<String> operationStates;
    private List<String> sourceTypes;

    private Handler handler;
    /**
     * Set true when a successful reply has no order_data, and reset to false on every reply; read
     * when scrolling stops.
     */
    private boolean isNull;//数据是否为空
    /**
     * True when every row fits on screen, computed in onScroll from the item counts.
     */
    private boolean isNulls;//数据是否为空
    private int num;//下拉刷新

    private String appid;//应用id
    /**
     * Replaced by newNonce before each request, so two requests never share a value from this
     * field.
     */
    private String nonce_str;//随机字符串
    private String key;//秘钥

    /**
     * Taken from the OpenPrintTicket setting in setData; printingUtis is created only when this is
     * true.
     */
    boolean isprintticket;//是否打印小票
    private PrintingUtis printingUtis;

    private String name;
    /**
     * A decimal string from "0" to "999", drawn once when the views are set up.
     */
    private String random;
    /**
     * Static, so a value set by setPrintAmount holds for every instance of this screen; it is 0
     * until set, and then a print tap prints nothing.
     */
    private static int amount;

    private RefundMsgDialog refundMsgDialog;//提示框
    private RefundTipsDialog refundTipsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_inquiry;
    }

    /**
     * Order matters: setData creates the handler and reads appid and key, and queryOrder posts to
     * that handler and signs with that key, so queryOrder must run last.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        setData();
        initPicker();
        initDialog();
        queryOrder();
    }

    private void initView() {
        mRefreshloadmore = findViewById(R.id.refreshloadmore);
        // Must run before the layout is used, so that its pull and load gestures call back into
        // this activity.
        mRefreshloadmore.init(new RefreshLoadMoreLayout.Config(this));

        rl_source_type= findViewById(R.id.rl_source_type);
        rl_source_type.setOnClickListener(this);
        tv_source_type= findViewById(R.id.tv_source_type);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_starttime.setOnClickListener(this);
        tv_endtime = findViewById(R.id.tv_endtime);
        tv_endtime.setOnClickListener(this);
        iv_goto111 = findViewById(R.id.iv_goto111);
        tv_type_show = findViewById(R.id.tv_type_show);
        rl_pay_type = findViewById(R.id.rl_pay_type);
        rl_pay_type.setOnClickListener(this);
        tv_state_show = findViewById(R.id.tv_state_show);
        rl_operation_state = findViewById(R.id.rl_operation_state);
        rl_operation_state.setOnClickListener(this);
        tv_query = findViewById(R.id.tv_query);
        tv_query.setOnClickListener(this);
        tv_refund = findViewById(R.id.tv_refund);
        tv_refund.setOnClickListener(this);
        bt_print_ticket = findViewById(R.id.bt_print_ticket);
        tv_countsum = findViewById(R.id.tv_countsum);
        tv_net_receipts_money = findViewById(R.id.tv_net_receipts_money);
        lv_order_records = findViewById(R.id.lv_order_records);
        bt_print_ticket.setOnClickListener(this);
        SharedUtil shres= SharedUtil.getShare(this);
        name =shres.getName();
        Random random1=new Random();
        // nextInt(1000) gives 0..999, for example 42 becomes "42".
        random =random1.nextInt(1000)+"";
        lv_order_records.setOnScrollListener(this);


    }

    /**
     * Creates the main-thread handler used by the queries, then reads the print switch and the
     * signing credentials from SharedUtil.
     */
    private void setData() {
        handler = new Handler();
        tv_title.setText(getResources().getString(R.string.order_inquiry));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date(System.currentTimeMillis());
        sdf.format(date);
        SharedUtil share=SharedUtil.getShare(this);

        // The null check comes first, so a missing setting counts as printing off instead of
        // throwing on equals.
        if(share.getOpenPrintTicket()!=null&&share.getOpenPrintTicket().equals("1")){
            isprintticket=true;
            printingUtis=new PrintingUtis(this);
        }
        else {
            isprintticket=false;
        }
        appid=share.getAppId();
        // The first nonce is made here, but every request method makes a new one anyway before
        // building its payload.
        nonce_str=newNonce();
        key=share.getKey();
    }

    /**
     * Builds 13 hex digits from SecureRandom, each drawn from 0..15, for example "3fa09c71b2e4d";
     * the length is fixed and only lower-case digits a-f appear.
     */
    private String newNonce() {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            sb.append(Integer.toHexString(secureRandom.nextInt(16)));
        }
        return sb.toString();
    }

    public void initPicker() {

        // Each picker is bound to the text view it fills; the queries later read the date back
        // from that text through DateFormatUtils.
        startDailog = new MDatePickerDailog(this, tv_starttime);
        endDailog = new MDatePickerDailog(this, tv_endtime);
    }

    private void initDialog() {
        // One TypeDialog serves all three pickers; onClick resets its title, rows and listener
        // each time it is opened.
        typeDialog = new TypeDialog(this);
        payTypes = new ArrayList<>();
        operationStates = new ArrayList<>();
        payTypes.add(getResources().getString(R.string.all));
        payTypes.add(getResources().getString(R.string.alipay));
        payTypes.add(getResources().getString(R.string.wetchat));

        // Five entries in the same order as STATUS, so the chosen position maps straight to the
        // status code sent to the server.
        operationStates.add(getResources().getString(R.string.all));
        operationStates.add(getResources().getString(R.string.non_payment));
        operationStates.add(getResources().getString(R.string.payment_success));

        operationStates.add(getResources().getString(R.string.failure));
        operationStates.add(getResources().getString(R.string.be_paid));
        // Source choices; the chosen position is only kept in sourceNum.
        sourceTypes=new ArrayList<>();
        sourceTypes.add(getResources().getString(R.string.all));
        sourceTypes.add("PC");
        sourceTypes.add("Android");
        sourceTypes.add("IOS");
        sourceTypes.add("QR");
        //退款验证
        refundTipsDialog = new RefundTipsDialog(this);
        refundTipsDialog.setOnClickListener(this);
        refundMsgDialog = new RefundMsgDialog(this);

    }

    @Override
    public void onClick(View v) {
        // Single click handler for the toolbar, filter rows, query, refund, print, and the refund
        // dialog's confirm view.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;
            case R.id.tv_starttime:
                startDailog.show();

                break;
            case R.id.tv_endtime:
                endDailog.show();

                break;
            case R.id.rl_pay_type:
                // The title, rows and listener are all reset, because the same dialog was possibly
                // last used for a different filter; position indexes the list just passed to
                // setData.
                typeDialog.setTitleName(getResources().getString(R.string.fu_kuan_type));
                typeDialog.setData(payTypes);
                typeDialog.show();
                typeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        payNum=position;
                        typeDialog.dismiss();
                        tv_type_show.setText(payTypes.get(position));
                    }
                });

                break;
            case R.id.rl_source_type:
                typeDialog.setTitleName(getString(R.string.ding_dan_lai_yuan));
                typeDialog.setData(sourceTypes);
                // Here the listener is set before show, unlike the other two pickers; either order
                // works because the listener is only used when a row is tapped.
                typeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sourceNum=position;
                        tv_source_type.setText(sourceTypes.get(position));
                        typeDialog.dismiss();
                    }
                });
                typeDialog.show();

                break;
            case R.id.rl_operation_state:
                // The chosen position becomes statesNum, which later indexes STATUS in the
                // request.
                typeDialog.setTitleName(getResources().getString(R.string.fu_kuan_zhuang_tai));
                typeDialog.setData(operationStates);
                typeDialog.show();
                typeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        statesNum=position;
                        typeDialog.dismiss();
                        tv_state_show.setText(operationStates.get(position));
                    }
                });

                break;
            case R.id.tv_query:

                // A null list means no successful reply has filled the screen yet; after one has,
                // queryOrder1 is used, because it also empties the list when a reply has no
                // orders.
                if (list==null){
                    queryOrder();
                }else {
                    queryOrder1();
                }


                break;
            case R.id.tv_refund:

                // A refund needs a loaded list and a selected row (getNum not -1); the same check
                // is repeated inside.
                if (list!=null&&itemOrderInquiryAdapters.getNum()!=-1){
                    Log.i("TAG", "onClick: ");
                    if (list!=null&&itemOrderInquiryAdapters.getNum()!=-1) {
                        Log.i("TAG", "onClick: ");
                        // Only orders whose status is 1 open the confirm dialog; 1 is the paid
                        // status in STATUS.
                        if (list.get(itemOrderInquiryAdapters.getNum()).getStatus()==1){
                            refundTipsDialog.show();
                        }

                    }
                }



                break;
            // Reached from the refund confirm dialog; it closes that dialog first and then sends
            // the refund for the row still selected.
            case R.id.tv_ok_ref://退款框


                refundTipsDialog.dismiss();
                newRequestToRefundaa();



                break;
            case R.id.bt_print_ticket:
                // list is checked first, so getNum is only called when the adapter exists.
                if (list==null||itemOrderInquiryAdapters.getNum()==-1){
                    showToast(getResources().getString(R.string.getnothing));
                    break;
                }
                // Prints `amount` copies of the selected order, one full ticket per pass. For
                // example, with setPrintAmount(2) one tap prints two tickets.
                for (int a=0;a<amount;a++){
                    printing();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Prints one ticket for the selected row. The caller must have checked that list is loaded and
     * a row is selected.
     */
    private void printing() {
        if (isprintticket){
            OrderEntity1.DataBean.OrderDataBean orderDataBean=list.get(itemOrderInquiryAdapters.getNum());
            // Ticket order: order details, a barcode of out_trade_no, a confirmation block, then
            // two line feeds to move the paper past the cutter.
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getPrintingMsgUtils1(this,orderDataBean));
            printingUtis.barCode(orderDataBean.getOut_trade_no());
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getConfirm(this));
            printingUtis.lF();
            printingUtis.lF();

        }else {
            Toast.makeText(this, getResources().getString(R.string.open_printerfirst), Toast.LENGTH_SHORT).show();

        }
    }

    //网络请求  查询  1
    public void queryOrder() {
        // Runs the first load, and runs again after a refund. On success it fills the list and
        // totals. When a reply has no order_data, it only sets isNull and leaves the rows already
        // shown.
        Log.i("TAG", "queryOrder: ");
        nonce_str=newNonce();
        // The selection is cleared before reloading, so refund or print cannot act on an index
        // into rows that are about to be replaced.
        if (itemOrderInquiryAdapters!=null){
            itemOrderInquiryAdapters.setNum(-1);
        }
        num=1;
        // Posted to the handler made in setData, so showLoading runs on the main thread after this
        // method has queued the request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });

        JSONObject send;
        send = new JSONObject();
        try {
            send.put("appid", appid);
            send.put("method", "mch_orderList");
            JSONObject data = new JSONObject();

            // status goes into data as a number but into the signed map as a string. The sign is
            // computed over the string values.
            data.put("status",STATUS[statesNum]);
            data.put("service",SERVICE[payNum]);
            // The dates are read back from the picker text views and converted; the same
            // conversion is repeated for the sign map below, so both give the same string.
            data.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            data.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            data.put("nonce_str",nonce_str);
            send.put("data", data);

            // The sign covers only what is put in this map with the key. Every field in data must
            // be repeated here with the same value, or the sign and the payload will describe
            // different requests.
            Map<String,String> maps= new HashMap<>();

            maps.put("status", String.valueOf(STATUS[statesNum]));
            maps.put("service",SERVICE[payNum]);
            maps.put("sdate",DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            maps.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            maps.put("nonce_str",nonce_str);
            // getSign receives the map and the key read in setData; appid and method are in send
            // but not in the map, so they are not part of the sign.
            send.put("sign", SignUtil.getSign(maps,key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply arrives through the callback; onSuccess and onFailure both hide the loading
        // view that was posted above.
        LoadData.lodajson2(this, "", send, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }


            @Override
            public void onSuccess(JSONObject jsonObject) {
                isNull=false;
                hideLoading();
                OrderEntity1 entity = GsonUtil.JsonObjToClsObj(jsonObject, OrderEntity1.class);
                // Code 100 means success; the server message is shown as a toast in both branches.
                if (entity.getCode()==100){
                    Toast.makeText(OrderInquiryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    if (entity.getData().getOrder_data()!=null){
                        List<OrderEntity1.DataBean.OrderDataBean> listAll = entity.getData().getOrder_data();
                        setListData(listAll);
                        tv_countsum.setText(String.valueOf(entity.getData().getCount()));
                        // The amount is divided by 100.0, so the server value is treated as cents;
                        // for example 12345 is shown as "123.45".
                        tv_net_receipts_money.setText(String.valueOf(entity.getData().getAmount() / 100.0));
                    }else {
                        isNull=true;
                    }

                } else {
                    String mag = entity.getMsg();
                    Toast.makeText(OrderInquiryActivity.this, mag, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // The failure toast is the localized prefix followed directly by Volley's message.
                showToast(getResources().getString(R.string.request_all_all_failed)+volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    //网络请求  查询   点击查询按钮
    public void queryOrder1() {
        // Same request and sign as queryOrder, used once a list exists. The difference is the
        // empty-result branch, which clears the rows and zeroes both totals.
        nonce_str=newNonce();
        if (itemOrderInquiryAdapters!=null){
            itemOrderInquiryAdapters.setNum(-1);
        }
        num=1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });

        JSONObject send;
        send = new JSONObject();
        try {
            send.put("appid", appid);
            send.put("method", "mch_orderList");
            JSONObject data = new JSONObject();
            data.put("status",STATUS[statesNum]);
            data.put("service",SERVICE[payNum]);
            data.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            data.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            data.put("nonce_str",nonce_str);
            send.put("data", data);

            Map<String,String> maps= new HashMap<>();
            maps.put("status", String.valueOf(STATUS[statesNum]));
            maps.put("service",SERVICE[payNum]);
            maps.put("sdate",DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            maps.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            maps.put("nonce_str",nonce_str);
            send.put("sign", SignUtil.getSign(maps,key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(this, "", send, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }


            @Override
            public void onSuccess(JSONObject jsonObject) {
                isNull=false;
                hideLoading();
                OrderEntity1 entity = GsonUtil.JsonObjToClsObj(jsonObject, OrderEntity1.class);
                if (entity.getCode()==100){
                    Toast.makeText(OrderInquiryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    if (entity.getData().getOrder_data()!=null){
                        List<OrderEntity1.DataBean.OrderDataBean> listAll = entity.getData().getOrder_data();
                        setListData(listAll);
                        tv_countsum.setText(String.valueOf(entity.getData().getCount()));
                        tv_net_receipts_money.setText(String.valueOf(entity.getData().getAmount() / 100.0));

                    }else {
                        Toast.makeText(OrderInquiryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        // The adapter is safe to use here, because this method only runs after
                        // list and adapter were created in setListData.
                        itemOrderInquiryAdapters.clear();
                        tv_countsum.setText("0");
                        tv_net_receipts_money.setText("0");
                        isNull=true;
                    }

                } else {
                    String mag = entity.getMsg();
                    Toast.makeText(OrderInquiryActivity.this, mag, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                showToast(getResources().getString(R.string.request_all_all_failed)+volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * On the first reply it creates the list and adapter around the same instance; after that it
     * changes the list in place.
     */
    public void setListData(List<OrderEntity1.DataBean.OrderDataBean> listAll) {
        if (itemOrderInquiryAdapters==null){
            list=new ArrayList<>();
            list.addAll(listAll);
            itemOrderInquiryAdapters=new ItemOrderInquiryAdapters(this,list);
            lv_order_records.setAdapter(itemOrderInquiryAdapters);
        }else{
            // The list is cleared and refilled, not replaced, because the adapter holds this exact
            // instance; a new list would leave the adapter showing the old rows.
            list.clear();
            list.addAll(listAll);
            itemOrderInquiryAdapters.notifyDataSetChanged();
        }

    }


    //刷新总金额
    private String money() {
        nums=0;
        for (int a=0;a<list.size();a++){
        }
        return 0.0+"";
    }

    private long nums;
    //刷新总单量
    private String nums() {
        nums=0;
        for (int a=0;a<list.size();a++){
        }
        return nums+"";
    }
    //刷新 筛选后的数据
    public List<OrderEntity1.DataBean> queryByStatus(List<OrderEntity1.DataBean> listAll) {
        List<OrderEntity1.DataBean> list = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < listAll.size(); i++) {
        }

        List<OrderEntity1.DataBean> listState = new ArrayList<>();
        switch (statesNum){
            case 0:
                listState.addAll(list);
                break;
            case 1:
                for (int i=0;i<list.size();i++){
                }
                break;
            case 2:
                for (int i=0;i<list.size();i++){
                }
                break;
            case 3:
                for (int i=0;i<list.size();i++){
                }
                break;
            case 4:
                for (int i=0;i<list.size();i++){
                }
                break;
            default:
                break;
        }

        List<OrderEntity1.DataBean> listSource = new ArrayList<>();
        for (; index < listState.size(); index++) {
            if (sourceNum == 0) {
                listSource.add(listState.get(index));
            }
        }
        return listSource;
    }


    //退款请求 2
    private void newRequestToRefundaa() {
        // Sends auto_orderRefund for the selected row. The caller has checked that a paid row is
        // selected. After the reply, the selection is cleared and the list reloads.
        showLoading();
        nonce_str=newNonce();
        JSONObject send;
        send = new JSONObject();
        try {
            send.put("appid", appid);
            send.put("method", "auto_orderRefund");
            JSONObject data = new JSONObject();
            // The order number is read twice from the same selected row, once for the payload and
            // once for the sign, so both carry the same value.
            data.put("out_trade_no",list.get(itemOrderInquiryAdapters.getNum()).getOut_trade_no());
            data.put("nonce_str",nonce_str);
            send.put("data", data);

            // Only out_trade_no and nonce_str are signed, the same fields as in data.
            Map<String,String> maps= new HashMap<>();
            maps.put("out_trade_no",list.get(itemOrderInquiryAdapters.getNum()).getOut_trade_no());
            maps.put("nonce_str",nonce_str);
            send.put("sign", SignUtil.getSign(maps,key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(this, "", send, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }


            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                NewRefundBean newRefundBean=GsonUtil.JsonObjToClsObj(jsonObject,NewRefundBean.class);
                NewRefundBean.DataBean dataBean=newRefundBean.getData();
                // The date shown in the result dialog is the device's current day, formatted like
                // 2024-01-31, not a time from the server.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                String time=simpleDateFormat.format(new Date(System.currentTimeMillis()));
                // There are three outcomes: success with data shows the refund details; success
                // without data shows a bare failure; any other code shows the server message.
                if (newRefundBean.getCode()==100){
                    if (dataBean!=null){
                        int refundTotal=  dataBean.getRefund_total();
                        String outTradeNo=dataBean.getOut_trade_no();
                        // refund_total is shown as the raw integer string, with no division by
                        // 100.
                        refundMsgDialog.setData(true,dataBean.getPay_type(),refundTotal+"","",outTradeNo,time);
                        refundMsgDialog.show();
                    }else {
                        refundMsgDialog.setData(false,"","","","",time);
                        refundMsgDialog.show();
                    }


                }else {
                    refundMsgDialog.setData(false,"","",newRefundBean.getMsg(),"",time);
                    refundMsgDialog.show();
                }
                // The selection is cleared and queryOrder reloads, so the refunded order shows its
                // new status and the refund button needs a fresh selection.
                itemOrderInquiryAdapters.setNum(-1);
                hideLoading();
                queryOrder();
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                showToast(getResources().getString(R.string.request_ddtk_failed)+volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollFlag = false;
                if (lv_order_records.getLastVisiblePosition() ==lv_order_records.getCount() - 1&&!isNull) {

                }
                if (lv_order_records.getFirstVisiblePosition()==0){

                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = true;
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // The delay is 0, so the pull-to-refresh indicator stops on the next pass of the main
        // loop; no query is sent from here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long dealNum = System.currentTimeMillis();
                for (int i = 0; i < 10; i++) {


                }
                mRefreshloadmore.stopRefresh();
            }
        }, 00);

    }

    @Override
    public void onLoadMore() {
        // Also posted with no delay; it only stops the load-more indicator and does not fetch
        // further rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {

                }
                mRefreshloadmore.stopLoadMore();
            }
        }, 00);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the list is moving, an unchanged first visible row returns early, so isNulls
            // is not updated on that call.
            if (scrollFlag) {
                if (firstVisibleItem < lastVisibleItemPosition) {

                } else if (firstVisibleItem > lastVisibleItemPosition) {

                } else {
                    return;
                }


                lastVisibleItemPosition = firstVisibleItem;
            }
        // isNulls is true when every row fits on screen; for example, 5 total with 5 visible gives
        // true, and 12 total with 8 visible gives false.
        if (totalItemCount>visibleItemCount){

            isNulls=false;
        }else {
            isNulls=true;
        }

    }
    /**
     * Writes the static copy count used by the print button; the loop there runs this many times,
     * so 0 or a negative value prints nothing.
     */
    public static void setPrintAmount(int ammount){

        amount=ammount;

    }
}
