/*
 * Shows a full-screen, non-cancelable dialog holding a PrivacyView: a 50dp title bar with a close
 * icon above a WebWidget that loads the given url with JavaScript disabled. Tapping the title and
 * pressing back both run the same close sequence: they call ConfirmListener, release the view and
 * dismiss the dialog. An SSL error places a confirm panel over the content. Continuing proceeds
 * with the load, while cancelling cancels it and also closes the dialog through the same close
 * path.
 */
package com.ixtavio.mobad.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.res.asset.AssetTool;
import com.ixtavio.cmn.an.sys.display.DisplayTool;
import com.ixtavio.cmn.biz.web.view.widget.WebWidget;
import com.ixtavio.cmn.biz.web.view.widget.callback.SslErrorListener;
import com.ixtavio.cmn.biz.web.view.widget.config.WebConfigBuilder;
import com.ixtavio.cmn.ui.widget.dialog.base.OptionsDialog;
import com.ixtavio.cmn.ui.widget.dialog.listener.DialogClickListener;
import com.ixtavio.cmn.ui.widget.dialog.options.DialogOptions;
import com.ixtavio.cmn.ui.widget.dialog.panel.ConfirmPanel;
import com.ixtavio.mobad.service.ContextHelper;

public class PrivacyDialog {

    public interface ConfirmListener {
        /**
         * 确认后回调，仅在关闭隐私协议时触发
         */
         void onConfirm();
    }

    /**
     * Cancel and touch-outside are both disabled, so the only exits are the title tap and the back
     * key handled below. Both notify the listener first (when it is non-null), then release the
     * web content, then dismiss.
     */
    public static Dialog show(final Activity ctx, String title, String url, final ConfirmListener listener) {
        final DialogOptions options = new DialogOptions.Builder().setTheme(android.R.style.Theme_NoTitleBar)
                .setCancelable(false).setCanceledOnTouchOutside(false).build();
        final OptionsDialog dialog = new OptionsDialog(ctx, android.R.style.Theme_NoTitleBar, options);
        // Built with the Activity as its own context, while its child views use the wrapped
        // application context.
        final PrivacyView privacyView = new PrivacyView(ctx);
        privacyView.setCloseListener(new PrivacyView.OnCloseListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onConfirm();
                }
                privacyView.release();
                dialog.dismiss();
            }
        });

        // With a null or empty url nothing loads, and the title keeps its default text.
        privacyView.loadContent(url, title);
        dialog.setContentView(privacyView);
        // The white background and match-parent window layout make the dialog cover the whole
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Because the dialog is not cancelable, back would otherwise do nothing. Acting only on
        // ACTION_DOWN and returning true makes one press close the dialog once; other keys return
        // false and keep their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    privacyView.release();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 对话框中的webview
     */
    static final class PrivacyView extends RelativeLayout {

        public interface OnCloseListener {
            /**
             * 关闭，隐私协议仅在关闭时触发回调
             */
            void onClose();
        }

        /**
         * The application context wrapped by ContextHelper, used for the title, the drawable and
         * the SSL panel instead of the Activity passed to super.
         */
        private Context context;
        private TextView titleView;
        private WebWidget webWidget;
        private OnCloseListener closeListener;

        public PrivacyView(Context context) {
            super(context);
            this.context = ContextHelper.wrap(context.getApplicationContext());
            initViews();
        }

        private void initViews() {
            setBackgroundColor(Color.WHITE);

            titleView = new TextView(context);
            // The generated id lets the web view be placed below the title through
            // RelativeLayout.BELOW.
            titleView.setId(View.generateViewId());
            Drawable drawable = AssetTool.getDrawable(context, "opos_module_biz_ui_cmn_privacy_web_close_bn.png");
            // setCompoundDrawables draws with the drawable's own bounds, so these bounds set the
            // close icon's size to 16.58 by 12.73 dp.
            drawable.setBounds(0, 0, DisplayTool.dip2px(context, 16.58f), DisplayTool.dip2px(context, 12.73f));
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(Color.BLACK);
            titleView.setCompoundDrawablePadding(DisplayTool.dip2px(context, 18.71f));
            titleView.setPadding(DisplayTool.dip2px(context, 23.71f), 0, 0, 0);
            // Default title, replaced only when loadContent gets a non-empty url.
            titleView.setText("应用权限");
            // The whole title bar, text and icon alike, acts as the close button.
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DisplayTool.dip2px(context, 50));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleView, titleParams);

            // SSL 证书出错时由用户选择是否继续加载
            webWidget = new WebWidget(ContextHelper.wrap(context), new WebConfigBuilder()
                    .setWebListener(null)
                    .setHeaders(null).setJsEnabled(false).setSslErrorListener(new SslErrorListener(){
                        @Override
                        public void onReceivedSslError(final SslErrorHandler handler, SslError error) {
                            LogTool.debug("privacyTool", "onReceivedSslError");
                            try {
                                // The panel is added as a child of this view, centered over the
                                // web content, rather than shown in a window of its own.
                                final ConfirmPanel dialog = new ConfirmPanel(context, 0.1f);
                                final View dialogView = dialog.getView();
                                dialog.setMessage("SSL证书验证错误，是否继续？");
                                dialog.setNegativeText("取消");
                                dialog.setPositiveText("继续");
                                dialog.setClickListener(new DialogClickListener() {

                                    @Override
                                    public void onNegativeClick(View v, int[] location) {
                                        // Cancels the load, then closes the dialog via onClose.
                                        // When show has set the listener, release has already
                                        // removed all children, so indexOfChild returns -1 and
                                        // nothing more is removed.
                                        handler.cancel();
                                        if (closeListener != null) {
                                            closeListener.onClose();
                                        }
                                        // The title is child 0 and the web view child 1, so the
                                        // panel sits at index 2 or later; the test is true only
                                        // while the panel is still attached.
                                        if (indexOfChild(dialogView) > 0) {
                                            removeView(dialogView);
                                        }
                                    }

                                    @Override
                                    public void onPositiveClick(View v, int[] location) {
                                        // Lets the page continue loading and removes the panel,
                                        // keeping the dialog open.
                                        handler.proceed();
                                        if (indexOfChild(dialogView) > 0) {
                                            removeView(dialogView);
                                        }
                                    }
                                });
                                RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                addView(dialogView, dialogParams);
                            } catch (Exception e) {
                                LogTool.warn("CustomPrivacyView", "", e);
                            }
                        }
                    }).build());

            View webView = webWidget.getView();
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webParams.addRule(RelativeLayout.BELOW, titleView.getId());
            addView(webView, webParams);
        }

        /**
         * 释放资源
         */
        public void release() {
            // Views are removed before the widget is destroyed; both close paths in show call this
            // just before dismissing.
            removeAllViews();
            webWidget.destroy();
        }

        /**
         * 设置关闭监听器
         *
         * @param listener 监听器
         */
        public void setCloseListener(OnCloseListener listener) {
            // show sets this right after construction; until it is set, title taps and SSL cancels
            // close nothing.
            closeListener = listener;
        }

        /**
         * 加载内容
         *
         * @param url   URL
         * @param title 标题
         */
        public void loadContent(String url, String title) {
            // Returning early keeps the default title. For a non-empty url the title is replaced,
            // even by null.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            webWidget.loadUrl(url);
            titleView.setText(title);
        }
    }
}
