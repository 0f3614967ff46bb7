package com.obderen.managers;

/**
 * An immutable bounty. Storage keys it by the lowercased target, while the target field keeps the
 * original case.
 */
public record BountyEntry(
        String target,    // the player being hunted
        String placedBy,  // who posted it
        double amount,
        long placedAt     // epoch millis
) {
    /**
     * Returns a new entry; the target, poster and original placement time stay unchanged.
     */
    public BountyEntry withAddedAmount(double extra) {
        return new BountyEntry(target, placedBy, amount + extra, placedAt);
    }
}
