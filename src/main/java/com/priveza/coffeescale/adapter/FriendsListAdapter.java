/*
 * Binds a list of profiles to rows, each with a photo, name, about text and follow toggle.
 * followingIds is shared with whoever built the adapter and is changed in place by the toggle;
 * every row reads it to pick its icon, so a click shows up in later getView calls. Each accepted
 * click posts a FollowingUpdateEvent on the default EventBus with the user id and whether that
 * user was followed before the click.
 */
package com.priveza.coffeescale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.utils.Constants;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FriendsListActivity: a user's photo, name, about text and follow icon. Tapping the icon
 * flips it and posts a FollowingUpdateEvent carrying the state the row had before the tap, which
 * FriendsListActivity turns into the unfollow or follow. The house account can't be unfollowed.
 */
public class FriendsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ProfileObject> list;
    /**
     * Mutable ids of followed users; adds and removes here change the caller's list as well.
     */
    private ArrayList<String> followingIds;

    public FriendsListAdapter(LayoutInflater inflater, List<ProfileObject> list, ArrayList<String> followingIds) {
        this.inflater = inflater;
        this.list = list;
        this.followingIds = followingIds;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProfileObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again on each call, including the click
        // listener.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_friend_item, parent, false);
        }
        final ProfileObject profile = list.get(position);
        Picasso.with(inflater.getContext()).load(profile.icon)
                .placeholder(R.drawable.profile_head).error(R.drawable.profile_head)
                .into((CircleImageView) convertView.findViewById(R.id.adapter_friend_item_photo));
        ((TextView) convertView.findViewById(R.id.adapter_frient_item_username)).setText(profile.name);
        ((TextView) convertView.findViewById(R.id.adapter_frient_item_userabout)).setText(profile.adventurer);

        final ImageView follow = (ImageView) convertView.findViewById(R.id.adapter_frient_item_follow);
        // The icon comes from followingIds at bind time, so a reused row never keeps the previous
        // user's state.
        follow.setImageResource(followingIds.contains(profile.userid) ? R.drawable.icon_following : R.drawable.icon_unfollow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not captured at bind time, since other clicks may have
                // changed followingIds since this row was bound.
                boolean following = followingIds.contains(profile.userid);
                // A followed account whose id equals Constants.priveza_id ignores the click:
                // nothing changes and no event is posted. Following it when not followed still
                // works.
                if (following && profile.userid.equals(Constants.priveza_id)) {
                    return;
                }
                if (following) {
                    followingIds.remove(profile.userid);
                } else {
                    followingIds.add(profile.userid);
                }
                // Shows the new state: a user followed before the click (true) now gets the
                // unfollow icon.
                follow.setImageResource(following ? R.drawable.icon_unfollow : R.drawable.icon_following);
                // The flag is the state before the click: true means the user was just unfollowed,
                // false that they were just followed.
                EventBus.getDefault().post(new FollowingUpdateEvent(profile.userid, following));
            }
        });
        return convertView;
    }
}
