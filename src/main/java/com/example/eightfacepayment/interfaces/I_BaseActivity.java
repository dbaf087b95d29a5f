package com.example.eightfacepayment.interfaces;

/**
 * Plain int codes 0 to 3 naming lifecycle states; each value is distinct.
 */
public interface I_BaseActivity {
    int DESTROY = 0;
    int PAUSE = 1;
    int STOP = 2;
    int RESUME = 3;

    /**
     * get layout id
     * @return int
     */
    int getLayoutId();

    /**
     * set rootView view
     */
    void setRootView();

    /**
     * initialization ActionBar
     */
    void initActionBar();

    /**
     * initialization Data
     */
    void initData();

    /**
     * initialization Widget
     */
    void initWidget();
}
