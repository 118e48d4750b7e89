/*
 * Fills a name label and an avatar image from UserManager's current user each time the fragment
 * resumes. The name falls back to the mobile number when the nickname is empty, and the avatar
 * falls back to a default drawable. shownAvatar remembers the last URL handed to the loader, so
 * resuming with the same URL does not load the image again.
 */
package com.yf.smart.weloopx.module.personal.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The main screen's "Me" tab: the signed-in user's name and avatar, read again each time the tab
 * comes back (so a saved profile shows).
 */
public class PersonalFragment extends Fragment {

    private ImageView avatarView;
    private TextView nameView;
    /**
     * The URL last handed to the image loader; null means the default drawable is showing.
     */
    private String shownAvatar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_personal, container, false);
        avatarView = root.findViewById(R.id.ivPersonalAvatar);
        nameView = root.findViewById(R.id.tvPersonalName);
        // A new view hierarchy holds no image yet, so the remembered URL is reset to make the next
        // showUser load it.
        shownAvatar = null;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        UserReaderEntity user = UserManager.getInstance().getUser();
        UserAccountEntity account = user == null ? null : user.getUserEntity();
        String name = account == null ? "" : account.getNickname();
        // With no user at all, the nickname is "" and the label stays empty. With a user whose
        // nickname is empty, the mobile number is shown instead.
        nameView.setText(TextUtils.isEmpty(name) && user != null ? user.getMobile() : name);
        String avatar = account == null ? null : account.getHeadPicAddress();
        if (TextUtils.isEmpty(avatar)) {
            shownAvatar = null;
            avatarView.setImageResource(R.drawable.login_default_head);
        } else if (!avatar.equals(shownAvatar)) {
            shownAvatar = avatar;
            x.image().bind(avatarView, avatar, new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.login_default_head)
                    .setFailureDrawableId(R.drawable.login_default_head).build());
        }
    }
}
