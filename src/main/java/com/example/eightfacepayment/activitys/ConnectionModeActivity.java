/*
 * Lets the user pick one of four connection options (USB, intel, port, HID), shows this device's
 * first non-loopback IPv4 address, and stores the choice through SharedUtil. initUI restores the
 * highlighted option from the stored check code. Each of the four row listeners rewrites both the
 * highlighting and that code on every tap. The sure button turns whichever box is checked into a
 * docking code. The check codes and docking codes use different numbering, so one cannot stand in
 * for the other.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.SharedUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ConnectionModeActivity extends BaseActivity {
    /**
     * Rows map by position: check1 is the USB row, check2 the intel row, check3 the port row and
     * check4 the HID row; each row's click sets all four boxes, so exactly one stays checked
     * afterwards.
     */
    private LinearLayout check1, check2,check3,check4;
    private CheckBox radio_USB,radio_port,radio_HID,radio_intel;
    private TextView sure;
    /**
     * Holds the stored selection code: "1" USB, "2" intel, "3" port, "4" HID, or null when nothing
     * has been saved yet.
     */
    private String check="";

    private SharedUtil sharedUtil;
    /**
     * Compared in the sure handler; the stored value replaces it at the end of initUI.
     */
    private String ma="金股";
    private TextView tv_ip;

    @Override
    public void initWidget() {
        // initUI must run before setListener, because the listeners are attached to the views it
        // looks up.
        super.initWidget();
        initUI();
        setListener();

    }

    private void initUI() {
        check1=findViewById(R.id.check_USB);
        check2=findViewById(R.id.check_intel);
        check3=findViewById(R.id.check_port);
        check4=findViewById(R.id.check_HID);

        radio_USB=findViewById(R.id.radio_USB);
        radio_port=findViewById(R.id.radio_port);
        radio_HID=findViewById(R.id.radio_HID);
        radio_intel=findViewById(R.id.radio_intel);
        tv_ip=findViewById(R.id.tv_ip);
        tv_ip.setText("本机IP："+ getIpAddressString());
        // HID is checked up front, so a stored code that is neither null nor "1" to "4" leaves HID
        // checked without the background changes made below.
        radio_HID.setChecked(true);
        sure=findViewById(R.id.sure);
        sharedUtil=SharedUtil.getShare(this);

        check=sharedUtil.getCheck();
        // Null means no selection was saved, so HID is shown as the active choice, matching what
        // code "4" restores.
        if(check==null){

            radio_HID.setBackgroundResource(R.mipmap.dianji);
            radio_port.setBackgroundResource(R.mipmap.moren);
            radio_USB.setBackgroundResource(R.mipmap.moren);
            radio_intel.setBackgroundResource(R.mipmap.moren);

            radio_HID.setChecked(true);
            radio_intel.setChecked(false);
            radio_USB.setChecked(false);
            radio_port.setChecked(false);

        }else {
            if(check.equals("1")){

                radio_HID.setBackgroundResource(R.mipmap.moren);
                radio_USB.setBackgroundResource(R.mipmap.dianji);
                radio_intel.setBackgroundResource(R.mipmap.moren);
                radio_port.setBackgroundResource(R.mipmap.moren);
                radio_USB.setChecked(true);
                radio_HID.setChecked(false);
                radio_intel.setChecked(false);
                radio_port.setChecked(false);

            }else if(check.equals("2")){

                radio_HID.setBackgroundResource(R.mipmap.moren);
                radio_intel.setBackgroundResource(R.mipmap.dianji);
                radio_port.setBackgroundResource(R.mipmap.moren);
                radio_port.setChecked(false);
                radio_intel.setChecked(true);
                radio_USB.setChecked(false);
                radio_HID.setChecked(false);
                radio_USB.setBackgroundResource(R.mipmap.moren);

            }
            else if(check.equals("3")){
                radio_HID.setBackgroundResource(R.mipmap.moren);
                radio_HID.setChecked(false);
                radio_port.setBackgroundResource(R.mipmap.dianji);
                radio_USB.setBackgroundResource(R.mipmap.moren);
                radio_intel.setBackgroundResource(R.mipmap.moren);

                radio_intel.setChecked(false);
                radio_USB.setChecked(false);
                radio_port.setChecked(true);
            }else if(check.equals("4")){
                radio_HID.setChecked(true);
                radio_HID.setBackgroundResource(R.mipmap.dianji);
                radio_USB.setBackgroundResource(R.mipmap.moren);
                radio_USB.setChecked(false);
                radio_intel.setBackgroundResource(R.mipmap.moren);
                radio_intel.setChecked(false);
                radio_port.setBackgroundResource(R.mipmap.moren);
                radio_port.setChecked(false);
            }
        }

        // Read after the boxes are restored; the sure handler uses it only when the intel box is
        // checked.
        ma=sharedUtil.getMa();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connection_mode;
    }


   /**
    * Each row click saves its check code at once, while the docking code is written only when sure
    * is pressed. Backing out after a tap therefore keeps the new check code but leaves docking
    * unchanged.
    */
   private void setListener(){
       check1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               radio_HID.setBackgroundResource(R.mipmap.moren);
               radio_USB.setBackgroundResource(R.mipmap.dianji);
               radio_intel.setBackgroundResource(R.mipmap.moren);

               radio_port.setBackgroundResource(R.mipmap.moren);
               radio_USB.setChecked(true);
               radio_intel.setChecked(false);
               radio_port.setChecked(false);
               radio_HID.setChecked(false);
               sharedUtil.setCheck("1");
           }
       });
       check2.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               radio_HID.setBackgroundResource(R.mipmap.moren);

               radio_intel.setBackgroundResource(R.mipmap.dianji);
               radio_port.setBackgroundResource(R.mipmap.moren);
               radio_port.setChecked(false);
               radio_intel.setChecked(true);
               radio_USB.setChecked(false);
               radio_HID.setChecked(false);
               radio_USB.setBackgroundResource(R.mipmap.moren);

               sharedUtil.setCheck("2");
           }
       });
       check3.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               radio_HID.setBackgroundResource(R.mipmap.moren);
               radio_port.setBackgroundResource(R.mipmap.dianji);
               radio_USB.setBackgroundResource(R.mipmap.moren);
               radio_intel.setBackgroundResource(R.mipmap.moren);

               radio_intel.setChecked(false);
               radio_USB.setChecked(false);
               radio_port.setChecked(true);
               radio_HID.setChecked(false);

               sharedUtil.setCheck("3");
           }
       });

       check4.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               radio_port.setBackgroundResource(R.mipmap.moren);
               radio_HID.setBackgroundResource(R.mipmap.dianji);
               radio_USB.setBackgroundResource(R.mipmap.moren);
               radio_intel.setBackgroundResource(R.mipmap.moren);
               radio_intel.setChecked(false);
               radio_USB.setChecked(false);
               radio_HID.setChecked(true);
               radio_port.setChecked(false);
               sharedUtil.setCheck("4");
           }
       });


       sure.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Maps the checked box to a docking code: intel gives "1" or "2" depending on ma,
               // port "3", HID "4", USB "5". For example, tapping the HID row saves check "4";
               // pressing sure then saves docking "4" and opens SelectSerialPortActivity with the
               // HID extra.
               if(radio_intel.isChecked()){
                   // Only the intel choice branches on ma: any value other than the initial
                   // default string gives "1", and the default itself gives "2".
                   if(!ma.equals("金股")){
                       sharedUtil.setDocking("1");
                       finish();
                   }else {
                       sharedUtil.setDocking("2");
                       finish();
                   }
               }else if(radio_port.isChecked()){
                   sharedUtil.setDocking("3");
                   // finish only schedules this screen to close, so the startActivity after it
                   // still opens the port selection.
                   finish();
                   Intent intent=new Intent(ConnectionModeActivity.this, SelectSerialPortActivity.class);
                   startActivity(intent);
               }else if(radio_HID.isChecked()){
                   sharedUtil.setDocking("4");
                   finish();
                   Intent intent=new Intent(ConnectionModeActivity.this, SelectSerialPortActivity.class);
                   // This extra is what separates the HID launch from the port launch of the same
                   // activity.
                   intent.putExtra("HID", "port");
                   startActivity(intent);

               }else if(radio_USB.isChecked()){
                   sharedUtil.setDocking("5");
                   finish();
               }

           }
       });
   }




    private String getIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

}
