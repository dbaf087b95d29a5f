/*
 * Shows a merchant's orders for a date range, pay service and status, lets the user page through
 * them, and refunds or prints the selected row. onViewCreated runs initView, setData, initPicker
 * and initDialog before the first queryOrder, because the request needs the handler and the appid,
 * key and store_id read in setData. Replies pass through queryByStatus and then either replace the
 * rows (setListData, from queryOrder and queryOrder1) or append them (addListData, from addData on
 * load-more or when scrolling reaches the bottom). The shared state is the filters payNum and
 * statesNum, the page counter num, the list backing the adapter, the adapter's selected index
 * (getNum(), -1 for none), nonce_str, and the isNull and isNulls flags that block paging. Refund
 * and print act on list.get(getNum()), so they need a loaded list and a selected row.
 */
package com.example.eightfacepayment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.addapp.pickers.picker.DatePicker;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.ItemOrderInquiryAdapters;
import com.example.eightfacepayment.bean.NewRefundBean;
import com.example.eightfacepayment.bean.OrderEntity1;
import com.example.eightfacepayment.dialog.RefundMsgDialog;
import com.example.eightfacepayment.dialog.RefundTipsDialog;
import com.example.eightfacepayment.dialog.TypeDialog;
import com.example.eightfacepayment.print.Prints;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.utils.ToastUtil;
import com.example.eightfacepayment.view.datepicker.DateFormatUtils;
import com.example.eightfacepayment.view.datepicker.MDatePickerDailog;
import com.qbw.customview.RefreshLoadMoreLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

//订单查询列表
public class ActivityOrderInquiryFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, RefreshLoadMoreLayout.CallBack {
    private static final boolean DEBUG = true;
    private String TAG = "ActivityOrderInquiryFragment";
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private ImageView iv_goto111;
    private TextView tv_type_show;
    private RelativeLayout rl_pay_type;
    private ImageView iv_goto112;
    private TextView tv_state_show;
    private RelativeLayout rl_operation_state;
    private TextView tv_query;
    private TextView tv_refund;
    private Button bt_print_ticket;
    private TextView tv_countsum;
    private TextView tv_net_receipts_money;
    private ListView lv_order_records;

    private DatePicker picker;
    private List<String> payTypes;
    private MDatePickerDailog startDailog, endDailog;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";


    private PrintingUtis printingUtis;
    private ItemOrderInquiryAdapters itemorderInquiryadapter;
    private List<String> operationStates;
    /**
     * List handed to the adapter on the first setListData call; later loads clear and refill it,
     * or append to it, so the adapter's getNum() index keeps pointing into this same instance. It
     * stays null until the first non-empty result, and onClick uses that null to tell whether any
     * rows were ever shown.
     */
    private List<OrderEntity1.DataBean.OrderDataBean> list;
    private TypeDialog typeDialog;
    private RefundMsgDialog refundMsgDialog;
    private SharedUtil sharedUtil;
    /**
     * Created in setData; queryOrder and queryOrder1 post showLoading through it, so setData must
     * run before either of them.
     */
    private Handler handler;
    /**
     * Value sent as "status": 4 for the "all" entry, otherwise the index picked in
     * operationStates. For example, choosing "退款成功" (index 2) sends 2.
     */
    private int statesNum = 4;
    /**
     * Pay service filter, one of "all", "ali" or "wx". It is sent to the server as "service" and
     * also applied locally by queryByStatus.
     */
    private String payNum;
    /**
     * Set to a fixed value in setData and shared by every list request; newRequestToRefundaa
     * replaces it with 13 random characters, and later list requests then reuse that new value.
     */
    private String nonce_str;// 随机字符
    private String appid;
    private String key;
    private int store_id;
    private LoadingDialog mLoadingDialog;
    private int lastVisibleItemPosition =  0;// 标记上次滑动位置
    private boolean scrollFlag = false;
    private String name;
    private String random;
    /**
     * Set after a reply brings no orders; while true, the scroll listener stops calling addData. A
     * successful queryOrder or queryOrder1 resets it to false before looking at the reply.
     */
    private boolean isNull = false;
    private String out_trade_no;
    private long nums;
    private List<String> sourceTypes;
    private int sourceNum = 0;
    private RelativeLayout rl_source_type;
    private String mConnectedDeviceName = null;

    /**
     * True only when the stored print-ticket setting equals "1". printingUtis is created only in
     * that case, so printing() checks this flag before using it.
     */
    boolean isprintticket ;
    /**
     * Page counter: queryOrder and queryOrder1 reset it to 1, and addData increments it before
     * each request, so the first load-more asks for page 2.
     */
    private int num;
    private RefundTipsDialog refundTipsDialog;
    private RefreshLoadMoreLayout mRefreshloadmore;
    /**
     * True while the whole list fits on screen (see onScroll), which keeps a short list from
     * triggering load-more.
     */
    private boolean isNulls = false;

    /**
     * Number of copies printed on the printing() path. It is static, so a value set through setPrintAmount()
     * applies to every instance of this fragment.
     */
    private static int amount;


    public ActivityOrderInquiryFragment() {

    }

//选择开始时间再刷新当前fragment
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the fragment becomes visible again: it reloads page 1 with the current filters
        // and rereads the print-ticket setting, creating a new PrintingUtis whenever printing is
        // on.
        super.onHiddenChanged(hidden);
        if(!hidden){
            queryOrder();

            SharedUtil sharedUtil = SharedUtil.getShare(getActivity());
            if (sharedUtil.getOpenPrintTicket()!=null&&sharedUtil.getOpenPrintTicket().equals("1")){
                isprintticket = true;
                printingUtis = new PrintingUtis(getActivity());
            }else{
                isprintticket = false;
            }
        }
    }

    public static void setPrintAmount(int num){
        // Only the static amount changes, so the new count applies to the next print click in any
        // instance.
        ActivityOrderInquiryFragment.amount=num;
        Log.d("txx","amount:"+ActivityOrderInquiryFragment.amount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_inquiry, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setData creates the handler and reads the credentials that queryOrder
        // uses, and initDialog builds the dialogs that onClick shows.
        initView(view);
        setData(); // 初始化网络请求所需数据
        initPicker(); // 初始化日期选择器
        initDialog(); // 初始化对话框
        queryOrder(); //请求交易流水查询
    }

    private void initView(View view) {
        mRefreshloadmore = view.findViewById(R.id.refreshloadmore);
        // Registers this fragment as the RefreshLoadMoreLayout callback, so pull and load-more
        // gestures reach onRefresh and onLoadMore.
        mRefreshloadmore.init(new RefreshLoadMoreLayout.Config(this));

        tv_title = view.findViewById(R.id.tv_title); // 标题
        tv_title.setText(getResources().getString(R.string.order_inquiry));
        iv_back = view.findViewById(R.id.iv_back); // 回退
        iv_back.setVisibility(View.GONE);
        tv_starttime = view.findViewById(R.id.tv_starttime); // 开始时间
        tv_starttime.setOnClickListener(this);
        tv_endtime = view.findViewById(R.id.tv_endtime); // 结束时间
        tv_endtime.setOnClickListener(this);

        iv_goto111 = view.findViewById(R.id.iv_goto111); // 箭头向右
        tv_type_show = view.findViewById(R.id.tv_type_show); // 支付方式
        rl_pay_type = view.findViewById(R.id.rl_pay_type); // 支付方式展示布局
        rl_pay_type.setOnClickListener(this); // 给支付方式设置监听事件

        iv_goto112 = view.findViewById(R.id.iv_goto112); // 箭头向右
        tv_state_show = view.findViewById(R.id.tv_state_show); // 操作状态
        rl_operation_state = view.findViewById(R.id.rl_operation_state); //点击切换操作状态展示
        rl_operation_state.setOnClickListener(this); // 给设置监听事件

        tv_query = view.findViewById(R.id.tv_query); // 查询
        tv_query.setOnClickListener(this); // 查询设置监听
        tv_refund = view.findViewById(R.id.tv_refund); // 退款
        tv_refund.setOnClickListener(this); // 退款设置监听

        //打印
        bt_print_ticket = view.findViewById(R.id.bt_print_ticket);
        tv_countsum = view.findViewById(R.id.tv_countsum); // 交易笔数
        tv_net_receipts_money = view.findViewById(R.id.tv_net_receipts_money); // 收款金额

        lv_order_records = view.findViewById(R.id.lv_order_records); //设置订单数据条目
        bt_print_ticket.setOnClickListener(this);//设置打印监听
        name = SharedUtil.getShare(getActivity()).getName();
        //生成随机数
        random = new Random().nextInt(1000)+"";

        // Scroll events drive both the bottom-of-list paging in onScrollStateChanged and the
        // short-list check in onScroll.
        lv_order_records.setOnScrollListener(this);
    }

    private void setData() {
        // 创建handler
        handler = new Handler();
        // 定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

//         默认标题显示时间
        String time = sdf.format(new Date(System.currentTimeMillis()));
        Log.i("TAG", "setData: "+time);
        // The query range starts at this fixed day and ends today, both in dd-MM-yyyy;
        // DateFormatUtils converts them later for sdate and edate.
        tv_starttime.setText("01-04-2019");
        tv_endtime.setText(time);
        // 定义共享变量
        sharedUtil = SharedUtil.getShare(getActivity());
        // Same print-setting check as in onHiddenChanged; printingUtis stays null when the setting
        // is not "1".
        if (sharedUtil.getOpenPrintTicket()!=null&&sharedUtil.getOpenPrintTicket().equals("1")){
            isprintticket = true;
            printingUtis = new PrintingUtis(getActivity());
        }else{
            isprintticket = false;
        }
        // 获取appid
        appid = sharedUtil.getAppId();
        // 设置随机字符
        nonce_str = "5d10f3e6195b1";
        // 获取KEY
        key = sharedUtil.getKey();
        // 获取商家StoreId
        store_id = sharedUtil.getStoreId();
        // 支付方式
        payNum = "all";
    }

    // 初始化开始日期选择器 和 结束日期选择器
    public void initPicker() {


        // Each dialog receives the TextView whose text the queries read, as sdate for the start
        // field and edate for the end field.
        startDailog = new MDatePickerDailog(getActivity(), tv_starttime);
        endDailog = new MDatePickerDailog(getActivity(), tv_endtime);

        picker = new DatePicker(getActivity());
        picker.setCanLoop(true);//开启时间循环
        picker.setWheelModeEnable(true);//开启外框
        picker.setTopPadding(15);//headerview高
        picker.setOffset(1);//偏移量
        picker.setLineVisible(false);//不显示分割线
        picker.setSelectedTextColor(getResources().getColor(R.color.canclecolor));//设置选中项字体颜色
        picker.setTopBackgroundColor(getResources().getColor(R.color.storebackgr));//设置头部布局背景颜色
        picker.setBackgroundColor(getResources().getColor(R.color.gatheringbackgr));//设置内容布局背景颜色
        picker.setSubmitText(getResources().getString(R.string.make_sure));//设置确认按钮文字图标
        picker.setCancelText(getResources().getString(R.string.cancel));//设置取消按钮文字图标
        picker.setSubmitTextColor(getResources().getColor(R.color.ratecolor));//设置确认文字颜色
        picker.setCancelTextColor(getResources().getColor(R.color.textbackgr));//设置取消文字颜色
        picker.setTopHeight(50);//设置头高度
        picker.setTextSize(18);//字体大小
        picker.setRangeStart(2016, 1, 1); // 设置日期范围开始
        picker.setRangeEnd(2116, 1, 1); // 设置日期范围结束
        picker.setSelectedItem(2019, 2, 23); // 设置默认值
        picker.setWeightEnable(true); //设置权重


    }

    // 初始化点弹出选择对话框
    private void initDialog() {
        // 获取typeDialog
        typeDialog = new TypeDialog(getActivity());
        // 支付方式集合
        payTypes = new ArrayList<>();
        // 操作状态集合
        operationStates = new ArrayList<>();
        // The order of payTypes matches the mapping in onClick: index 0 gives "all", 1 gives "ali"
        // and 2 gives "wx".
        payTypes.add(getResources().getString(R.string.all));
        payTypes.add(getResources().getString(R.string.alipay));
        payTypes.add(getResources().getString(R.string.wetchat)); // 微信支付
        // The index of each entry becomes the status code, except index 0, which maps to 4.
        operationStates.add(getResources().getString(R.string.all));
        operationStates.add(getResources().getString(R.string.payment_success));
        operationStates.add("退款成功");
        operationStates.add("未支付成功");
        sourceTypes = new ArrayList<>();
        sourceTypes.add(getResources().getString(R.string.all));
        sourceTypes.add("PC");
        sourceTypes.add("Android");
        sourceTypes.add("IOS");
        sourceTypes.add("QR");


        refundTipsDialog = new RefundTipsDialog(getActivity());
        // This fragment becomes the dialog's click listener; onClick handles R.id.tv_ok_ref by
        // dismissing this dialog and starting the refund.
        refundTipsDialog.setOnClickListener(this);

        refundMsgDialog = new RefundMsgDialog(getActivity());
    }

    /**
     * 单击事件的触发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_starttime: // 开始日期
                startDailog.show();
                break;
            case R.id.tv_endtime: // 结束日期
                endDailog.show();
                break;
            case R.id.rl_pay_type: //点击支付类型 弹出选取对话框
                typeDialog.setTitleName(getResources().getString(R.string.fu_kuan_type));
                typeDialog.setData(payTypes);
                typeDialog.show();
                // The listener is set again on each open because the same typeDialog serves both
                // the pay-type and the status choice. Changing payNum takes effect only on the
                // next query.
                typeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 点击不同条目 设置上方支付方式不同
                        if (position==0){
                            payNum = "all";

                        }else if (position==1){
                            // 支付宝支付
                            payNum = "ali";
                        }else if (position == 2){
                            // 微信支付
                            payNum = "wx";
                        }
                        typeDialog.dismiss();
                        tv_type_show.setText(payTypes.get(position));
                    }
                });
                break;
            case R.id.rl_operation_state: // 点击操作状态 弹出选取对话框 切换状态
                typeDialog.setTitleName(getResources().getString(R.string.fu_kuan_zhuang_tai));
                typeDialog.setData(operationStates);
                typeDialog.show();
                // Same dialog with a new listener: the choice only sets statesNum, and nothing
                // reloads until the query button is pressed.
                typeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 点击不同条目 设置上方操作方式不同
                        if (position==0){// 全部
                            statesNum = 4; // 状态数字
                        }else{
                            statesNum = position; // 定义全局变量
                        }
                        typeDialog.dismiss();
                        tv_state_show.setText(operationStates.get(position));
                    }
                });
                break;
            case R.id.tv_query: // 点击查询
                // queryOrder is used before any rows exist. Once list is set, queryOrder1 is used,
                // because it also empties the adapter and zeroes the totals when the server
                // returns no orders.
                if(list==null){
                    queryOrder(); // 查询
                }else{
                    queryOrder1();
                }

                break;
            case R.id.tv_refund: // 退款
                // A refund needs a loaded list and a selected row (getNum() is -1 when none is
                // selected). Only orders with status 1 open the confirmation dialog; for other
                // statuses the click does nothing.
                if(list==null){// 防止数据为空就点击退款
                    return;
                }
                Log.i(TAG, "isEmpty:"+list.isEmpty());
                Log.i(TAG, "getNum: "+itemorderInquiryadapter.getNum());
                if(itemorderInquiryadapter.getNum()==-1){// 未选中订单
                    return;
                }
                Log.i("TAG", "onClick: ");
                if (list.get(itemorderInquiryadapter.getNum()).getStatus() == 1){
                    refundTipsDialog.show();
                }

                break;
            case R.id.tv_ok_ref:
                // Confirmation from refundTipsDialog: it closes before newRequestToRefundaa shows
                // the loading dialog and sends the request for the selected order.
                refundTipsDialog.dismiss();
                newRequestToRefundaa();
                break;

            case R.id.bt_print_ticket:
                if (list == null || itemorderInquiryadapter.getNum() == -1) { // 未选中订单时不打印
                    break;
                }

                OrderEntity1.DataBean.OrderDataBean obj = list.get(itemorderInquiryadapter.getNum());
                // When the stored flag is set, the Prints helper prints the order once. Otherwise
                // printing() runs amount times, so nothing prints while amount still holds its
                // default of 0.
                if(sharedUtil.getFlag()){

                    Prints.print();
                    Prints.getPrint(getActivity(),obj);
                }else {
                    for (int i = 0; i < amount; i++) {
                        printing();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Prints one ticket for the selected row: a text block, a barcode of out_trade_no, a
     * confirmation block and two line feeds. It indexes list with getNum() directly, relying on
     * the guard in onClick.
     */
    private void printing() {
        if (isprintticket){
            OrderEntity1.DataBean.OrderDataBean obj = list.get(itemorderInquiryadapter.getNum());
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getPrintingMsgUtils1(getActivity(),obj));
            printingUtis.barCode(obj.getOut_trade_no());
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getConfirm(getActivity()));
            printingUtis.lF();
            printingUtis.lF();
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.open_printerfirst),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 初始化订单列表数据
     */

    public void queryOrder() {
        // Clears the row selection and returns to page 1, so refund and print cannot act on an
        // index from the previous result.
        if(itemorderInquiryadapter!=null){
            itemorderInquiryadapter.setNum(-1);
        }
        num=1;
        // 通过handler调用showloading
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the dialog shows on the handler's looper
                // on a later pass, after the request setup below has run.
                showLoading();
            }
        });
        // 创建JSONObject
        JSONObject orderJson = new JSONObject();
        try {
            // 设置APPId
            orderJson.put("appid", appid);

            // 设置调用api类型
            orderJson.put("method", "mch_orderList");

            // The "data" object carries the filters, and the map below repeats each of its fields
            // as a string for SignUtil.getSign with key.
            JSONObject orderInfoJson1 = new JSONObject();

            // 添加StoreID
            orderInfoJson1.put("store_id", store_id);
            // 添加 STATUS
            orderInfoJson1.put("status", statesNum);
            // 设置支付方式

            orderInfoJson1.put("service", payNum);
            // 设置开始页
            orderInfoJson1.put("page", num);
            // 每页10条
            orderInfoJson1.put("limit", 10);
            // 添加sdate
            orderInfoJson1.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            // 添加edate
            orderInfoJson1.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));

            // 添加nonce_str
            orderInfoJson1.put("nonce_str", nonce_str);

            // 添加data对象至orderJson
            orderJson.put("data", orderInfoJson1);
            // 创建签名
            Map<String,String> map = new LinkedHashMap<>();

            // LinkedHashMap keeps insertion order, so the fields reach SignUtil.getSign in the
            // order they were put into data. Page is written as "1", which matches num because num
            // was just reset.
            map.put("store_id",String.valueOf(store_id));
            map.put("status",String.valueOf(statesNum));
            map.put("service",payNum);
            map.put("page","1");
            map.put("limit","10");
            map.put("sdate",DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            map.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));
            map.put("nonce_str",nonce_str);


            orderJson.put("sign", SignUtil.getSign(map,key));
        }catch (Exception e){
            // If building the JSON throws, the stack trace is printed and the request is still
            // sent with whatever fields were already set.
            e.printStackTrace();
        }

        //回调函数
        LoadData.lodajson2(getActivity(), "", orderJson, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d("sd", "orders:"+jsonObject);
                isNull = false;
                hideLoading();


                OrderEntity1 orderEntity = GsonUtil.JsonObjToClsObj(jsonObject, OrderEntity1.class);
                // 解析数据
                if (orderEntity.getCode() == 100) {

                    // Code 100 with this message only shows a toast; the rows and totals keep
                    // their previous content, unlike in queryOrder1.
                    if (orderEntity.getMsg().equals("无交易流水")) {
                        Toast.makeText(getContext(),orderEntity.getMsg(),Toast.LENGTH_SHORT).show();
                    } else {
                        if(orderEntity.getData().getOrder_data()!=null){
                            setListData(queryByStatus(orderEntity.getData().getOrder_data())); // 获取到当前订单显示在屏幕
                            // 设置订单数量和金额
                            tv_countsum.setText(String.valueOf(orderEntity.getData().getCount()));

                            // Amount is in cents: 12345 gives 123.45, rounded half up to two
                            // places. doubleValue drops trailing zeros, so 12340 shows as
                            // "¥123.4".
                            double money = new BigDecimal(orderEntity.getData().getAmount()/100.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_net_receipts_money.setText("¥"+String.valueOf(money));
                        }else{
                                // A reply without order_data only sets isNull, which stops
                                // scroll-triggered paging; the current rows stay on screen.
                                isNull = true;
                        }
                    }

                } else {
                    String msg = orderEntity.getMsg();
                    Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // The Volley error message is appended to the toast, and the loading dialog is
                // closed on every failure.
                Toast.makeText(getContext(), getResources().getString(R.string.request_all_all_failed) + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 按当前条件重新查询，无数据时清空列表
     */
    public void queryOrder1() {
        // Builds the same request as queryOrder; only the handling of the reply differs.
        if(itemorderInquiryadapter!=null){
            itemorderInquiryadapter.setNum(-1);
        }
        num =1;
        // 通过handler调用showloading
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        // 创建JSONObject
        JSONObject orderJson = new JSONObject();
        try {
            // 设置APPId
            orderJson.put("appid", appid);

            // 设置调用api类型
            orderJson.put("method", "mch_orderList");

            JSONObject orderInfoJson1 = new JSONObject();

            // 添加StoreID
            orderInfoJson1.put("store_id", store_id);
            // 添加 STATUS
            orderInfoJson1.put("status", statesNum);
            // 设置支付方式

            orderInfoJson1.put("service", payNum);
            // 设置开始页
            orderInfoJson1.put("page", num);
            // 每页10条
            orderInfoJson1.put("limit", 10);
            // 添加sdate
            orderInfoJson1.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            // 添加edate
            orderInfoJson1.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));

            // 添加nonce_str
            orderInfoJson1.put("nonce_str", nonce_str);

            // 添加data对象至orderJson
            orderJson.put("data", orderInfoJson1);
            // 创建签名
            Map<String,String> map = new LinkedHashMap<>();

            map.put("store_id",String.valueOf(store_id));
            map.put("status",String.valueOf(statesNum));
            map.put("service",payNum);
            map.put("page","1");
            map.put("limit","10");
            map.put("sdate",DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            map.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));
            map.put("nonce_str",nonce_str);


            orderJson.put("sign", SignUtil.getSign(map,key));
        }catch (Exception e){
            e.printStackTrace();
        }


        //回调函数
        LoadData.lodajson2(getActivity(), "", orderJson, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                isNull = false;
                hideLoading();

                OrderEntity1 orderEntity = GsonUtil.JsonObjToClsObj(jsonObject, OrderEntity1.class);
                // 解析数据
                if (orderEntity.getCode() == 100) {
                    // Both empty cases clear the adapter, reset the count and money to zero, and
                    // set isNull, so rows from an earlier filter do not stay on screen. The
                    // adapter exists here because onClick calls this only after list is set, and
                    // list is set in the same setListData call that creates the adapter.
                    if (orderEntity.getMsg().equals("无交易流水")) {
                        Toast.makeText(getContext(),orderEntity.getMsg(),Toast.LENGTH_SHORT).show();
                        itemorderInquiryadapter.clear();
                        tv_countsum.setText("0");
                        tv_net_receipts_money.setText("¥0");
                        isNull = true;
                    } else {
                        if(orderEntity.getData().getOrder_data()!=null){// 数据不为空
                            setListData(queryByStatus(orderEntity.getData().getOrder_data())); // 获取到当前订单显示在屏幕
                            // 设置订单数量和金额
                            tv_countsum.setText(String.valueOf(orderEntity.getData().getCount()));

                            // Same conversion from cents as in queryOrder: 5000 shows as "¥50.0".
                            double money = new BigDecimal(orderEntity.getData().getAmount()/100.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            Log.d("txx","f1:"+money);
                            tv_net_receipts_money.setText("¥"+money);

                        }else{// data : null 数据为空
                            Toast.makeText(getContext(),orderEntity.getMsg(),Toast.LENGTH_SHORT).show();
                            itemorderInquiryadapter.clear(); // 调用清除数据方法
                            tv_countsum.setText("0");
                            tv_net_receipts_money.setText("¥0");
                            isNull = true;

                        }
                    }
                } else {
                    String msg = orderEntity.getMsg();
                    Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(getContext(), getResources().getString(R.string.request_all_all_failed) + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }




    /**
     * 设置页面数据
     */
    public void setListData(List<OrderEntity1.DataBean.OrderDataBean> list) {

        // The first call creates this.list and the adapter around it. Later calls refill that same
        // list in place and scroll to the top, so the adapter's reference stays valid.
        if (itemorderInquiryadapter == null) {
            this.list = new ArrayList<>();
            this.list.addAll(list);
            // 初始化适配器
            itemorderInquiryadapter = new ItemOrderInquiryAdapters(getActivity(), this.list);
            // 将适配器添加给当前订单列表
            lv_order_records.setAdapter(itemorderInquiryadapter);
        } else {
            this.list.clear();
            this.list.addAll(list);
            itemorderInquiryadapter.notifyDataSetChanged();
            lv_order_records.smoothScrollToPosition(0);
        }
    }

    /**
     * Sends "auto_orderRefund" for the selected row's out_trade_no with a fresh nonce_str, then
     * shows the result in refundMsgDialog and reloads page 1.
     */
    private void newRequestToRefundaa() {
        showLoading();
        // The new value stays in the field and is reused by every later list request.
        nonce_str = CharacterUtils.getRandomString(13);
        // 创建JSONObject
        JSONObject orderJson = new JSONObject();
        try {
            orderJson.put("appid", appid);

            orderJson.put("method", "auto_orderRefund");

            JSONObject orderInfoJson1 = new JSONObject();

            // 设置orderInfoJson out_trade_no
            orderInfoJson1.put("out_trade_no", list.get(itemorderInquiryadapter.getNum()).getOut_trade_no());

            // 设置orderInfoJson nonce_str
            orderInfoJson1.put("nonce_str", nonce_str);

            orderJson.put("data", orderInfoJson1);

            // 创建签名
            Map<String,String> map = new HashMap<>();
            map.put("out_trade_no", list.get(itemorderInquiryadapter.getNum()).getOut_trade_no());
            map.put("nonce_str",nonce_str);
            orderJson.put("sign", SignUtil.getSign(map,key));

        }catch (Exception e){
            e.printStackTrace();
        }
        //回调函数
        LoadData.lodajson2(getActivity(),"", orderJson, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                // 解析数据
                NewRefundBean newRefundBean = GsonUtil.JsonObjToClsObj(jsonObject,
                        NewRefundBean.class);
                NewRefundBean.DataBean msg = newRefundBean.getData();
                int refund_total;
                String out_trade_no ;
                // 获取当前时间
                String time = new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date(System.currentTimeMillis()));
                // There are three outcomes. Code 100 with data shows success with the pay type,
                // refund_total and out_trade_no; code 100 without data shows a failure with no
                // message; any other code shows a failure with the server's msg. Each dialog
                // carries today's date as yyyy-MM-dd.
                if (newRefundBean.getCode() == 100){
                    if (msg != null){
                        refund_total = msg.getRefund_total();
                        out_trade_no = msg.getOut_trade_no();
                        // 设置对话框数据
                        refundMsgDialog.setData(true,msg.getPay_type(),
                                refund_total+"","",out_trade_no,time);
                        refundMsgDialog.show();
                    }else {
                        refundMsgDialog.setData(false,"","",
                                "","",time);
                        refundMsgDialog.show();
                    }
                }else{
                    String ref = newRefundBean.getMsg();

                    refundMsgDialog.setData(false,"","",
                            ref,"",time);
                    refundMsgDialog.show();
                }
                // 刷新当前页面
                itemorderInquiryadapter.setNum(-1);
                hideLoading();
                queryOrder();
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(getContext(), getResources().getString(R.string.request_ddtk_failed) + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Fetches the next page with the current filters and appends it after queryByStatus filters
     * it. Both load-more and reaching the bottom while scrolling call this.
     */
    public void addData() {
        // 页数加一
        num++;
        Log.i("TAG", "addData: "+num);

        showLoading();
        // 创建JSONObject
        JSONObject orderJson = new JSONObject();
        try {
            orderJson.put("appid", appid);

            orderJson.put("method", "mch_orderList");

            JSONObject orderInfoJson1 = new JSONObject();

            // 添加StoreID
            orderInfoJson1.put("store_id", store_id);

            orderInfoJson1.put("status", statesNum);
            // 设置支付方式

            orderInfoJson1.put("service", payNum);

            // Here page is sent as a string, where queryOrder sends an integer, and the sign map
            // below uses the same string, for example "2" for the first load-more.
            orderInfoJson1.put("page", ""+num);

            // 每页10条
            orderInfoJson1.put("limit", 10);
            // 添加sdate
            orderInfoJson1.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            // 添加edate
            orderInfoJson1.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));

            orderInfoJson1.put("nonce_str",nonce_str);

            orderJson.put("data", orderInfoJson1);

            Map<String,String>map = new HashMap<>();

            // These are the same signed fields as in queryOrder, with the current page instead of
            // "1".
            map.put("store_id",String.valueOf(store_id));
            map.put("status",String.valueOf(statesNum));
            map.put("service",payNum);
            map.put("page",""+num);
            map.put("limit","10");
            map.put("sdate",DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            map.put("edate",DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));
            map.put("nonce_str",nonce_str);

            orderJson.put("sign",SignUtil.getSign(map,key));
        }catch (Exception e){
            e.printStackTrace();
        }

        LoadData.lodajson2(getActivity(), "", orderJson, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();

                OrderEntity1 orderEntity = GsonUtil.JsonObjToClsObj(jsonObject,
                        OrderEntity1.class);

                if (orderEntity.getCode() == 100){
                    // Code 100 with "查询交易流水为空" only shows the message. Missing data or order_data
                    // sets isNull, so scrolling stops asking for pages. In every case num keeps
                    // its advanced value.
                    if (orderEntity.getMsg().equals("查询交易流水为空")){
                        showToast(orderEntity.getMsg());
                    }else{
                        if (orderEntity.getData() != null && orderEntity.getData().getOrder_data() != null) {
                            addListData(queryByStatus(orderEntity.getData().getOrder_data()));
                        }else{
                            isNull = true;
                            showToast(getResources().getString(R.string.null_data));
                        }
                    }
                }else {
                    String msg  = orderEntity.getMsg();
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                showToast(getResources().getString(R.string.request_all_all_failed) + volleyError.getMessage());
                hideLoading();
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
    public void onRefresh() {
        // Pull-to-refresh only ends the refresh indicator on the next message-loop pass and does
        // not reload the list; the query button does that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                for (int i = 0; i < 10; i++) {
                }
                mRefreshloadmore.stopRefresh();
            }
        },0);
    }

    @Override
    public void onLoadMore() {
        // Posted with zero delay, so addData and stopLoadMore run after the gesture callback
        // returns. stopLoadMore is called right away, not when the page arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // addData advances the page, so one load-more gesture requests the next page.
                addData();
                mRefreshloadmore.stopLoadMore();
            }
        },0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                scrollFlag = false;
                // The next page is requested when the last visible row is the final row, no empty
                // reply has been seen and the list is longer than one screen. Example: with 10
                // rows and rows 3 to 9 visible, 9 equals 10 − 1.
                if (lv_order_records.getLastVisiblePosition() == (lv_order_records.getCount() - 1) && (isNull == false)&&isNulls == false) {
                    addData();
                }

                // 判断滚动到顶部
                if (lv_order_records.getFirstVisiblePosition() == 0) {

                }

                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;
            case SCROLL_STATE_FLING:
                scrollFlag = true;
                // The same bottom check runs when a fling starts, so paging can begin before the
                // list comes to rest.
                if (lv_order_records.getLastVisiblePosition() == (lv_order_records.getCount() - 1) && (isNull == false)&&isNulls == false) {

                    addData();
                }

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 列表未超出一屏时不加载更多
        if (totalItemCount > visibleItemCount){
            isNulls = false;
        }else{
            isNulls = true;
        }

        if (scrollFlag) {
            int lastVisibleItemPosition = this.lastVisibleItemPosition;
        }
    }

    private void addListData(List<OrderEntity1.DataBean.OrderDataBean> orders) {
        // Appends to the list that setListData created; list and the adapter are null until
        // setListData has run once.
        list.addAll(orders);
        itemorderInquiryadapter.notifyDataSetChanged();
    }

    /**
     * Keeps the orders whose getService() equals payNum, or every order when payNum is "all",
     * without changing their order. Example: with "wx", services [wx, ali, wx] keep the first and
     * third rows.
     */
    public List<OrderEntity1.DataBean.OrderDataBean> queryByStatus(List<OrderEntity1.DataBean.OrderDataBean> orders) {
        // 创建一个新的数组队列
        List<OrderEntity1.DataBean.OrderDataBean> data = new ArrayList<>();
        Log.i("TAG", "payNum: "+payNum);
        for (int i = 0; i < orders.size(); i++) {
            // 按当前支付方式过滤，all时全部保留
            if (orders.get(i).getService().equals(payNum) && !payNum.equals("all")) {
                data.add(orders.get(i));

            } else if(payNum.equals("all")) {
                data.add(orders.get(i));
            }
        }
        return data;
    }

    protected void showLoading() {
        // Creates the dialog once and reuses it. It does nothing while the fragment has no
        // activity, and it skips show() if the dialog is already showing, so overlapping requests
        // do not stack dialogs.
        if (getActivity() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    protected void hideLoading() {
        // One dialog serves every request, so the first reply to arrive hides it even if another
        // request is still running.
        if (getActivity() != null && mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    public void showToast(String message) {
        // Skipped when the fragment has no activity, so a network reply that arrives after
        // detaching shows no toast.
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), message);
        }
    }

}
