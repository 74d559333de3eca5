package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's one-key share dialog (the share service is not served). {@link #show} offers two
 * platforms in Android's chooser: "ShortMessage" (an SMS with the text) and "Android" (the system share sheet
 * with title, text, link and image address). Each gets the content the caller set, passed first through the
 * customize callback for that platform.
 */
public class OnekeyShare {
    public static final String SHORT_MESSAGE = "ShortMessage";
    public static final String ANDROID = "Android";

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private ShareContentCustomizeCallback callback;

    /** Single sign-on does not apply to the system share sheet. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens Android's chooser with an SMS intent as an extra target, unlike ShareSDK's show, which
     * opens its own platform grid; here the callback runs for both platforms before anything is
     * picked.
     */
    public void show(Context context) {
        Platform.ShareParams sms = paramsFor(SHORT_MESSAGE);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", sms.getText());

        Platform.ShareParams other = paramsFor(ANDROID);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, other.getTitle());
        StringBuilder body = new StringBuilder(other.getText() == null ? "" : other.getText());
        for (String part : new String[] {other.getUrl(), other.getImageUrl()}) {
            if (!TextUtils.isEmpty(part) && body.indexOf(part) < 0) {
                body.append('\n').append(part);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());

        Intent chooser = Intent.createChooser(send, other.getTitle());
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {smsIntent});
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private Platform.ShareParams paramsFor(String platformName) {
        Platform.ShareParams params = new Platform.ShareParams(title, text, imageUrl, TextUtils.isEmpty(url) ? titleUrl : url);
        if (callback != null) {
            callback.onShare(new Platform(platformName), params);
        }
        return params;
    }
}
