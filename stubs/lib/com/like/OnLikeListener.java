// Stand-in for jd-alexander's LikeButton listener (com.like): not served by the registry.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
