package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform: a share target known by its name ("ShortMessage" is the SMS target),
 * with the content shared to it.
 */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared to one platform; a customize callback may change it before it is sent. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public ShareParams(String title, String text, String imageUrl, String url) {
            this.title = title;
            this.text = text;
            this.imageUrl = imageUrl;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
