/*
 * Runs a chat screen on top of the EaseUI chat fragment, serving as its own helper and as an
 * observer of link taps coming from text chat rows. setUpView registers the helper before the base
 * setup and then subscribes to the shared PositionObservable, and onDestroy unsubscribes. Link
 * taps (update) and bubble taps carrying a post URL (onMessageBubbleClick) both try to pull a
 * thread id from the URL. With an id they open a post screen through the host ChatActivity, and
 * otherwise they open the URL in AdWebview. The extend menu gains a file item that launches a
 * document picker, and onActivityResult sends the picked URI with sendFileByUri.
 */
package com.welnotro.app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnotro.app.ui.home.AdWebview;
import com.welnotro.app.ui.home.PostDetailAct;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.ChatMsgVo;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;
import com.hyphenate.util.UriUtils;
import com.hyphenate.util.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper, Observer {

    /**
     * ITEM_VIDEO and ITEM_FILE hold the same values as REQUEST_CODE_SELECT_VIDEO and
     * REQUEST_CODE_SELECT_FILE (11 and 12), so one number serves as both a menu item id and a
     * request code; 13 to 15 likewise appear in both groups.
     */
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    /**
     * Process-wide singleton that text chat rows report tapped link strings through; this fragment
     * listens from setUpView until onDestroy.
     */
    private EaseChatRowText.PositionObservable observableUrl = EaseChatRowText.PositionObservable.getInstance();

    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    private static final int ITEM_CONFERENCE_CALL = 15;
    private static final int ITEM_LIVE = 16;
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;
    private boolean isRobot = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, false);
    }

    @Override
    protected void setUpView() {
        // The helper is set before super.setUpView() so it is already in place for whatever the
        // base does during setup.
        setChatFragmentHelper(this);
        super.setUpView();

        // Observable keeps a reference to each observer, so the matching deleteObserver in
        // onDestroy is what detaches this fragment from the singleton.
        observableUrl.addObserver(this);
    }

    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        // ITEM_FILE is the id later matched in onExtendMenuItemClick.
        inputMenu.registerExtendMenuItem(R.string.attach_file, com.welnotro.app.R.drawable.em_chat_file_selector, ITEM_FILE, extendMenuItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base gets every result first; the switch below only acts when resultCode is
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ITEM_VIDEO://视频
                    if (data != null) {
                        data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        String uriString = data.getStringExtra("uri");
                        EMLog.d("EaseChatFragment", "path = " + videoPath + " uriString = " + uriString);
                        // A non-empty "path" extra is thumbnailed straight from the file;
                        // otherwise the "uri" extra is resolved to a local Uri and a frame is read
                        // through MediaMetadataRetriever. Either way a JPEG named "thvideo" plus
                        // the current milliseconds is written under the video path.
                        if(!TextUtils.isEmpty(videoPath)){
                            File file = new File(PathUtil.getInstance().getVideoPath(), "thvideo" + System.currentTimeMillis());
                            try (FileOutputStream fos = new FileOutputStream(file)) {

                                // createVideoThumbnail returns null when no thumbnail can be made;
                                // compress then throws a NullPointerException, which the catch
                                // below logs.
                                Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                                ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                EMLog.e("EaseChatFragment", e.getMessage());

                            }
                        }else{
                            Uri videoUri = UriUtils.getLocalUriFromString(uriString);
                            File file = new File(PathUtil.getInstance().getVideoPath(), "thvideo" + System.currentTimeMillis());
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try (FileOutputStream fos = new FileOutputStream(file)) {

                                // getFrameAtTime() with no time argument returns whatever frame
                                // the retriever picks, or null, in which case compress fails and
                                // the exception is printed.
                                retriever.setDataSource(getContext(), videoUri);
                                Bitmap ThumbBitmap =retriever.getFrameAtTime();
                                ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Released in finally so the retriever is freed whether or not
                                    // the frame was written; an exception from release itself is
                                    // also caught.
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    break;
                case REQUEST_CODE_SELECT_FILE: //发送选中的文件
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // A result without a data Uri sends nothing.
                            sendFileByUri(uri);
                        }
                    }
                    break;
                // There is no break here, so control falls into default, which only breaks.
                case REQUEST_CODE_SELECT_AT_USER:
                    if (data != null) {
                        String username = data.getStringExtra("username");
                        inputAtUsername(username, false);
                    }

                default:
                    break;
            }
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
        // The chat username is passed as the "authorId" extra of the profile screen.
        Intent intent = new Intent(getActivity(), FriendsInfoAct.class);
        intent.putExtra("authorId", username);
        startActivity(intent);
    }

    @Override
    public void onAvatarLongClick(String username) {
        inputAtUsername(username);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {

    }

    /**
     * Opens a tapped link as a forum post when a thread id can be taken from it, and otherwise in
     * the web view. Examples: "x?ptid=12&page=2" gives "12" (later params
     * dropped); "x/thread-456-1-1.html" gives "456"; "x?mod=viewthread&tid=789&page=2" gives
     * "789".
     */
    @Override
    public void update(Observable observable, Object o) {
        // Null notifications are ignored. The cast below sits outside the try, so a non-String
        // payload would throw a ClassCastException from this callback.
        if (o != null) {
            String url = (String) o;
            String tid = "";
            try {
                if(url.contains("ptid")){
                    // A URL ending in "ptid=" splits into a single element, so [1] throws and the
                    // catch below logs it.
                    tid = url.split("ptid=")[1].split("&")[0];
                }else if(url.contains("/thread-")){
                    // Only the text up to the next "-" is kept, so "x/thread-abc.html" yields
                    // "abc.html" because it has no later dash.
                    tid = url.split("/thread-")[1].split("-")[0];
                }else if(url.contains("tid")){
                    tid = url.split("tid=")[1].split("&")[0];
                }
                // Opening a post relies on the host being a ChatActivity. Any exception, such as
                // "tid" present without "tid=", is logged and nothing opens.
                if(!TextUtils.isEmpty(tid)){
                    ((ChatActivity)getActivity()).skip(PostDetailAct.class,tid);
                }else {
                    // A URL with none of the three markers leaves tid empty and is opened whole
                    // through the "href" extra.
                    Intent intent = new Intent(getContext(), AdWebview.class);
                    intent.putExtra("href", url);
                    startActivity(intent);
                }
            } catch (Exception e) {
                EMLog.e("ChatFragment", "open link failed: " + e);
            }
        }
    }

    @Override
    public boolean onMessageBubbleClick(ChatMsgVo.VariablesBean.ChatMsgBean message) {
        // A message without a post URL opens nothing, yet the method still returns true.
        if (!TextUtils.isEmpty(message.getPostUrl())) {
            String tid = "";
            // Quotes are stripped before the URL is tested, split and passed to the web view.
            String postUrl = message.getPostUrl().replace("\"", "");
            try {
                if(postUrl.contains("ptid")){
                    // Unlike update(), this branch does not cut at "&", so "x?ptid=12&page=2"
                    // yields "12&page=2" as the id.
                    tid = postUrl.split("ptid=")[1];
                }else if(postUrl.contains("/thread-")){
                    tid = postUrl.split("/thread-")[1].split("-")[0];
                }else if(postUrl.contains("tid")){
                    tid = postUrl.split("tid=")[1].split("&")[0];
                }
                if(!TextUtils.isEmpty(tid)){
                    ((ChatActivity)getActivity()).skip(PostDetailAct.class,tid);
                }else {
                    Intent intent = new Intent(getContext(), AdWebview.class);
                    intent.putExtra("href", postUrl);
                    startActivity(intent);
                }
            } catch (Exception e) {
                EMLog.e("ChatFragment", "open post failed: " + e);
            }
        }
        // Returns true in every case, whether or not anything was opened.
        return true;
    }

    @Override
    public void onMessageBubbleLongClick(ChatMsgVo.VariablesBean.ChatMsgBean message) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);

    }

    @Override
    protected boolean turnOnTyping(){
        return false;
    }

    protected void startVideoCall() {
    }

    protected void startVoiceCall() {
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, EaseChatExtendMenu.ChatMenuItemModel model) {
        // Only ITEM_FILE is handled; every other id reaches default and does nothing.
        switch (itemId) {

            case ITEM_FILE: //文件
                selectFileFromLocal();
                break;
            default:
                break;
        }

        // Returns false even after the file picker has been launched.
        return false;
    }



    /**
     * select file
     */
    protected void selectFileFromLocal() {
        Intent intent = new Intent();
        // Uses ACTION_OPEN_DOCUMENT when VersionUtils.isTargetQ is true and ACTION_GET_CONTENT
        // otherwise; the picked Uri comes back under REQUEST_CODE_SELECT_FILE.
        if (VersionUtils.isTargetQ(getActivity())) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    @Override
    public void onDestroy() {
        // Unsubscribed before super.onDestroy() so no link tap reaches a fragment that is being
        // torn down.
        observableUrl.deleteObserver(this);
        super.onDestroy();
    }




    /**
     * chat row provider
     *
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {

        /**
         * The provider reports 14 custom row types, maps every message to type 0 and returns no
         * presenter.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            return 1 + 13;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // use default
            return 0;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(ChatMsgVo.VariablesBean.ChatMsgBean message, int position, BaseAdapter adapter) {
            message.getType();
            return null;
        }

    }
}
