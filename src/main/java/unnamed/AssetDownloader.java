package unnamed;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class AssetDownloader {

    static boolean downloadCampaign(CampaignResponse.Campaign data) {
        // A campaign with a zippedUrl takes the archive path. Any other campaign, including null,
        // takes the per-asset path, where reading a null campaign's tag throws inside that
        // method's try and the result is false.
        return (data != null && !TextUtils.isEmpty(data.zippedUrl))
                ? downloadZipped(data) : downloadAssets(data);
    }

    /**
     * Needs a non-empty tag and zippedUrl, and otherwise returns false without downloading; when
     * only the tag is present, the directory is still created. Runs two tasks side by side: one
     * fetches the archive and unpacks it into the cache directory, the other writes the tag,
     * wrapped in an html/body shell, as index.html.
     */
    private static boolean downloadZipped(final CampaignResponse.Campaign data) {
        boolean ret = false;
        try {
            // The tag is read once here, so the index task wraps the original markup even though
            // it replaces data.tag while it runs.
            final String html = data.tag;
            if (!TextUtils.isEmpty(html)) {
                final File dir = new File(FileUtils.getPlayableDir(), data.getCacheKey());
                if (!dir.exists())
                    dir.mkdirs();

                if (!TextUtils.isEmpty(data.zippedUrl)) {
                    // The set starts with true so that its size gives the outcome: if every task
                    // adds true it stays {true} with size 1, and if any task adds false it becomes
                    // {true, false} with size 2. Duplicate adds are ignored, so the number of
                    // tasks does not matter, and CopyOnWriteArraySet lets the pool threads add at
                    // the same time.
                    final Set<Boolean> results = new CopyOnWriteArraySet<>();
                    results.add(true);
                    // Three threads, and only two tasks here, so both start at once.
                    final ExecutorService exec = Executors.newFixedThreadPool(3);
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final boolean success = new FileDownloader(data.zippedUrl, dir).downloadAndUnzip();
                                results.add(success);
                            } catch (Throwable t) {
                                // A thrown error counts as a failure, so the size check below sees
                                // it.
                                results.add(false);
                                AdManager.getInstance().restClient.reportExceptionAsync(t, "Download playable file is failed");
                            }
                        }
                    });
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            String indexHtml = "<html><body>" + html + "</body></html>";
                            // Replaces the campaign's tag with the wrapped markup, the same string
                            // that is written to disk.
                            data.tag = indexHtml;
                            final boolean success = FileUtils.writeToFile(indexHtml, dir, "index.html");
                            results.add(success);
                        }
                    });
                    // shutdown stops new tasks but lets the queued ones finish. awaitTermination
                    // then blocks this thread, with the largest possible timeout, until all tasks
                    // end, so the results set is complete before it is read.
                    exec.shutdown();
                    exec.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    // Example: the archive task adds false and the index task adds true, giving
                    // {true, false} with size 2, so ret stays false.
                    if (results.size() == 1)
                        ret = true;
                }
            }
        } catch (Throwable t) {
            AdManager.getInstance().restClient.reportExceptionAsync(t, "Download playable files are failed");
        }
        return ret;
    }

    /**
     * Works like downloadZipped, but fetches each URL in playableAssetsUrls as its own task and
     * keeps the URL's path, relative to the campaign's baseUrl, under the cache directory. A
     * missing tag or an empty or null asset list returns false with nothing downloaded and no
     * index.html written. Duplicate URLs are each downloaded.
     */
    private static boolean downloadAssets(final CampaignResponse.Campaign data) {
        boolean ret = false;
        try {
            final String html = data.tag;
            if (!TextUtils.isEmpty(html)) {
                final File dir = new File(FileUtils.getPlayableDir(), data.getCacheKey());
                if (!dir.exists())
                    dir.mkdirs();

                List<String> assetUrls = data.playableAssetsUrls;
                if (CollectionUtils.isNotEmpty(assetUrls)) {
                    final Set<Boolean> results = new CopyOnWriteArraySet<>();
                    results.add(true);
                    // With three threads, at most three asset downloads or the index write run at
                    // the same time; the rest wait in the queue.
                    final ExecutorService exec = Executors.newFixedThreadPool(3);

                    for (final String url : assetUrls) {
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // download(baseUrl) strips baseUrl from the URL to form the
                                    // subdirectory. The local path is not substituted into the tag
                                    // here.
                                    final boolean success = new FileDownloader(url, dir).download(data.baseUrl);
                                    results.add(success);
                                } catch (Throwable t) {
                                    results.add(false);
                                    AdManager.getInstance().restClient.reportExceptionAsync(t, "Download playable file is failed");
                                }
                            }
                        });
                    }

                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            String indexHtml = "<html><body>" + html + "</body></html>";
                            data.tag = indexHtml;
                            final boolean success = FileUtils.writeToFile(indexHtml, dir, "index.html");
                            results.add(success);
                        }
                    });

                    exec.shutdown();
                    exec.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    // One failed asset, out of any number of assets, is enough to make the set
                    // {true, false} and the result false.
                    if (results.size() == 1)
                        ret = true;
                }
            }
        } catch (Throwable t) {
            AdManager.getInstance().restClient.reportExceptionAsync(t, "Download playable files are failed");
        }
        return ret;
    }

    /**
     * Downloads the video and builds the first end card's index.html in a directory for this
     * campaign under the video directory. Both tasks run only when endCards is non-empty;
     * otherwise nothing is downloaded and the method returns false. A null campaign returns false
     * before touching the disk.
     */
    static boolean downloadVideoAndEndCards(final CampaignResponse.Campaign campaign) {
        boolean ret = false;
        if (campaign == null)
            return false;
        try {
            final File dir = new File(FileUtils.getVideoDir(), campaign.getCacheKey());
            if (!dir.exists())
                dir.mkdirs();

            if (CollectionUtils.isNotEmpty(campaign.endCards)) {
                final Set<Boolean> results = new CopyOnWriteArraySet<>();
                results.add(true);
                final ExecutorService exec = Executors.newFixedThreadPool(3);

                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        try {
                            // The video is saved under the campaign's source string as its file
                            // name. downloadFile returns false for an empty URL or an empty
                            // source.
                            success = AssetDownloader.downloadFile(campaign.videoUrl, dir, campaign.getSource());
                        } catch (Throwable t) {
                            AdManager.getInstance().restClient.reportExceptionAsync(t, "Download video is failed");
                        }
                        // A thrown error leaves success false, and that false is still added.
                        results.add(success);
                    }
                });

                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Stays false, which makes the final size check fail, unless index.html is
                        // written with every asset in place.
                        boolean success = false;
                        try {
                            CampaignResponse.EndCard endCard = CollectionUtils.firstOrNull(campaign.endCards);
                            if (endCard != null) {
                                // The end card's markup is fetched as a string through the rest
                                // client; an empty result leaves success false.
                                String tag = AdManager.getInstance().restClient.fetchEndCard(endCard.url);
                                if (CollectionUtils.isNotEmpty(endCard.assets) && !TextUtils.isEmpty(tag)) {

                                    // The custom image is optional: without it the placeholder stays.
                                    FileDownloader imgDownloader = new FileDownloader(campaign.customImage, dir);
                                    if (imgDownloader.download())
                                        tag = tag.replace("{{customImage}}", imgDownloader.getLocalPath());

                                    success = true;
                                    for (String url : endCard.assets) {
                                        FileDownloader downloader = new FileDownloader(url, dir);
                                        if (downloader.download())
                                            tag = tag.replace(url, downloader.getLocalPath());
                                        else
                                            success = false;
                                    }

                                    // index.html is written only when every asset succeeded, and
                                    // the result of the write becomes the task's result.
                                    if (success)
                                        success = FileUtils.writeToFile(tag, dir, "index.html");
                                }
                            }
                            results.add(success);
                        } catch (Throwable t) {
                            results.add(false);
                            AdManager.getInstance().restClient.reportExceptionAsync(t, "Download end cards is failed");
                        }
                    }
                });

                exec.shutdown();
                exec.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                // True only when both the video and the end card succeeded.
                if (results.size() == 1)
                    ret = true;
            }
        } catch (Throwable t) {
            AdManager.getInstance().restClient.reportExceptionAsync(t, "Download video is failed");
        }
        return ret;
    }

    /**
     * Builds the popup URL from the current environment's base URL and fetches its markup as a
     * string, using the same call that fetches end cards.
     */
    static String fetchRewardedPopup() {
        String url = EnvironmentConfig.environment.getBaseUrl()  + "/rewardedPopup";
        return AdManager.getInstance().restClient.fetchEndCard(url);
    }

    /**
     * Fills the popup markup with the offer's values and saves it. Returns false when there is no
     * offer, when the tag is empty, or when the write fails.
     */
    static boolean downloadPopup(String tag, PopupOfferResponse offer) {
        if(!PopupOfferResponse.hasOffer(offer)) return false;
        if(TextUtils.isEmpty(tag)) return false;

        boolean ret = false;
        try {
            final PopupOfferResponse.Offer item = offer.offer;
            // Each offer gets its own directory, named by its uuid.
            final File dir = new File(FileUtils.getPopupDir(), item.getUuid());
            if (!dir.exists())
                dir.mkdirs();

            // replace values in html
            for(PopupOfferResponse.OfferParam field: item.params) {
                // Example: a param with key title and value Play turns each {{title}} in the
                // markup into Play. Placeholders with no matching param stay as they are.
                tag = tag.replace("{{" + field.key + "}}", field.value);
            }

            // write content to index.html
            ret = FileUtils.writeToFile(tag, dir, "index.html");
            // On success, the offer's click URL points to the saved index.html, so the popup opens
            // from the local copy.
            if(ret) item.setClickUrl(FileUtils.getIndexUrl(dir));
        } catch (Throwable t) {
            AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading Popup Offers failed");
        }

        return ret;
    }

    /**
     * Downloads a native ad's icon, plus whichever of the main image, privacy-policy image and
     * video are present, into a directory named by the ad id, and stores each local path back on
     * the ad. An invalid ad, one lacking an ad id or an impression id, returns false at once.
     */
    static boolean downloadNativeAd(final NativeAdResponse.NativeAd data) {
        if(NativeAdResponse.isInvalid(data))
            return false;

        boolean ret = false;
        try {
            final File dir = new File(FileUtils.getNativeDir(), data.getAdId());
            if (!dir.exists())
                dir.mkdirs();

            final Set<Boolean> results = new CopyOnWriteArraySet<>();
            results.add(true);
            final ExecutorService exec = Executors.newFixedThreadPool(3);

            exec.execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try {
                        // The icon task is always queued and appIcon is never checked, so an empty
                        // or non-network icon URL makes download return false and fails the whole
                        // ad.
                        FileDownloader icon = new FileDownloader(data.info.appIcon, dir);
                        success = icon.download();
                        if (success)
                            data.info.appIconPath = icon.getLocalPath();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading of native icon is failed");
                    }
                    results.add(success);
                }
            });

            // Optional media are queued only when their URL is non-empty, so a missing image does
            // not count as a failure.
            if (data.image != null && !TextUtils.isEmpty(data.image.url)) {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        try {
                            FileDownloader image = new FileDownloader(data.image.url, dir);
                            success = image.download();
                            if (success)
                                data.image.localPath = image.getLocalPath();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading of native image is failed");
                        }
                        results.add(success);
                    }
                });
            }

            if (data.privacyPolicy != null && !TextUtils.isEmpty(data.privacyPolicy.image)) {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        try {
                            FileDownloader privacyPolicyImage = new FileDownloader(data.privacyPolicy.image, dir);
                            success = privacyPolicyImage.download();
                            if (success)
                                data.privacyPolicy.localPath = privacyPolicyImage.getLocalPath();
                        } catch (Throwable t) {
                            AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading of privacy policy image is failed");
                        }
                        results.add(success);
                    }
                });
            }

            if (data.video != null && !TextUtils.isEmpty(data.video.url)) {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        try {
                            FileDownloader video = new FileDownloader(data.video.url, dir);
                            success = video.download();
                            if (success)
                                data.video.localPath = video.getLocalPath();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading of native video is failed");
                        }
                        results.add(success);
                    }
                });
            }

            exec.shutdown();
            exec.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            if (results.size() == 1)
                ret = true;
            // prepared records whether every task succeeded. resolveType then sets the ad's type
            // from the local image and video paths that the tasks filled in.
            data.prepared = ret;
            data.resolveType();
            Logger.logDebugWithTag("DownloadManager", "allFilesDownloaded: " + ret);
        } catch (Throwable t) {
            AdManager.getInstance().restClient.reportExceptionAsync(t, "Downloading of native ad data is failed");
        }
        return ret;
    }

    /**
     * Saves url into dir under fileName through the rest client. An empty url or file name returns
     * false without any request; a malformed URL or any thrown error is reported and also gives
     * false.
     */
    static boolean downloadFile(String url, File dir, String fileName) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            try {
                URL downloadUrl = new URL(url);
                Logger.logDebugWithTag("DownloadManager", "Downloading file " + url);
                return AdManager.getInstance().restClient.downloadFile(downloadUrl, dir, fileName);
            } catch (Throwable t) {
                AdManager.getInstance().restClient.reportExceptionAsync(t, "File downloading failed");
            }
        }
        return false;
    }

    /**
     * Turns one remote URL into a target file under dir, rejects targets whose canonical path is
     * not inside dir, and downloads through downloadFile. success and localPathSuffix hold the
     * outcome of the last download on this instance.
     */
    static final class FileDownloader {

        String url;
        File dir;
        /**
         * The path from dir to the file. Only download() sets it, and getLocalPath appends it to
         * dir.
         */
        String localPathSuffix;
        String fileName;

        /**
         * Starts false, and download() returns it unchanged for a non-network URL.
         */
        boolean success;

        FileDownloader(String url, File dir) {
            this.url = url;
            this.dir = dir;
        }

        boolean download() throws Throwable {
            // Only http and https URLs, as URLUtil.isNetworkUrl decides, are fetched. Any other
            // URL returns the current success value, which is false on a new instance.
            if(URLUtil.isNetworkUrl(url)) {
                URL downloadUrl = new URL(url);
                fileName = FileUtils.fileNameFromUrl(url);
                String query = downloadUrl.getQuery();
                String baseUrl = downloadUrl.getProtocol() + "://" + downloadUrl.getAuthority();
                String path = url.replace(fileName, "").replace(baseUrl, "");
                File saveFileDir = new File(dir, path);
                if (!TextUtils.isEmpty(query))
                    fileName = fileName.replace("?" + query, "");
                // A path whose .. segments climb out of dir fails here, and the method returns
                // false before any request is made.
                if (!isInsideDir(dir, new File(saveFileDir, fileName)))
                    return false;
                success = downloadFile(url, saveFileDir, fileName);
                localPathSuffix = path + fileName;
            }
            return success;
        }

        boolean download(String baseUrl) throws Throwable {
            // The URL is percent-decoded first, so both the saved path and the request use the
            // decoded form; URLDecoder also turns + into a space.
            url = URLDecoder.decode(url, "UTF-8");
            URL downloadUrl = new URL(url);
            String fileName = FileUtils.fileNameFromUrl(url);
            String query = downloadUrl.getQuery();
            String mainUrl = downloadUrl.getProtocol() + "://" + downloadUrl.getAuthority();
            if (TextUtils.isEmpty(baseUrl) || !url.contains(baseUrl))
                baseUrl = mainUrl;

            String relativePath = url.replace(fileName, "").replace(baseUrl, "");
            File saveFileDir = new File(dir, relativePath);
            if (!TextUtils.isEmpty(query))
                fileName = fileName.replace("?" + query, "");
            if (!isInsideDir(dir, new File(saveFileDir, fileName)))
                return false;
            // Unlike download(), this method leaves localPathSuffix unset.
            success = downloadFile(url, saveFileDir, fileName);
            return success;
        }

        /**
         * Saves the archive directly in dir and unpacks it there. The return value is false when
         * either the download or the unzip fails.
         */
        boolean downloadAndUnzip() throws Throwable {
            // Decoding works as in download(baseUrl), but the archive goes straight into dir, with
            // no subdirectory taken from the URL.
            url = URLDecoder.decode(url, "UTF-8");
            URL downloadUrl = new URL(url);
            String fileName = FileUtils.fileNameFromUrl(url);
            String query = downloadUrl.getQuery();
            if (!TextUtils.isEmpty(query))
                fileName = fileName.replace("?" + query, "");
            // The archive file itself must resolve inside dir; the extracted entries are written
            // by ZipUtils.
            if (!isInsideDir(dir, new File(dir, fileName)))
                return false;
            success = downloadFile(url, dir, fileName);
            if (success) {
                try {
                    // Any unzip error is caught here and turns the result false.
                    ZipUtils.unzip(new File(dir, fileName).getAbsolutePath(), dir.getAbsolutePath());
                } catch (Throwable t) {
                    t.printStackTrace();
                    success = false;
                }
            }
            return success;
        }

        String getLocalPath() {
            return "file://" + dir + localPathSuffix;
        }

        /**
         * Compares canonical paths, which resolve . and .. segments and symbolic links. The target
         * must start with base plus a separator, so neither base itself nor a sibling matches: for
         * base /c/d, the target /c/d2/x fails because it does not start with /c/d/.
         */
        private static boolean isInsideDir(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }
    }
}
