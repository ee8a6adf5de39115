// Replacement for the like-button library (not served here): a round button, red when liked, grey when not.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
