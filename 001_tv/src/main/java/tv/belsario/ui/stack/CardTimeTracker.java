/*
 * Records when each card type was last shown, as epoch milliseconds in SessionStorage keyed by the
 * enum constant's name(), and answers whether and how long ago a card was shown. recordShown
 * writes both the ANY key and the card's own key, so ANY always holds the latest time any card
 * appeared. hoursSince and daysSince return large sentinels for a null card or a stored value of
 * 0.
 */
package tv.belsario.ui.stack;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;

import tv.belsario.model.session.SessionStorage;

public class CardTimeTracker {
  /**
   * Set only by recordShown on this instance and never loaded from storage, so a new tracker
   * starts false even when SessionStorage already holds times.
   */
  public boolean shown = false;

  /**
   * 876000 hours equals 36500 days of 24 hours, so both sentinels describe the same span.
   */
  private static final int MAX_HOURS = 876000;
  private static final int MAX_DAYS = 36500;

  public CardTimeTracker() {
  }


  public void recordShown(@NonNull CardType card) {
    if (card == null) {
      return;
    }
    shown = true;
    // Mark any was seen
    SessionStorage.putLong(CardType.ANY.name(), new Date().getTime());
    // Mark specific card
    SessionStorage.putLong(card.name(), new Date().getTime());
  }


  // Checks

  public boolean wasShown(@NonNull CardType card) {
    long  cardLastShown = SessionStorage.getLong(card.name());
    // Any positive stored time counts as shown; 0 or a negative value does not.
    if (cardLastShown > 0) {
      return true;
    }
    return false;
  }


  public long hoursSince(@NonNull CardType card) {
    if (card == null) {
      return MAX_HOURS;
    }
    long  cardLastShown = SessionStorage.getLong(card.name());
    if (cardLastShown == 0) {
      return MAX_HOURS;
    }
    // Integer division truncates: a card shown 90 minutes ago gives 5,400,000 / 3,600,000 = 1
    // hour.
    return (new Date().getTime() - cardLastShown) / (1000 * 60 * 60);
  }


  public long daysSince(@NonNull CardType card) {
    if (card == null) {
      return MAX_DAYS;
    }
    long  cardLastShown = SessionStorage.getLong(card.name());
    if (cardLastShown == 0) {
      return MAX_DAYS;
    }
    // Truncates the same way: 47 hours ago gives 1 day.
    return (new Date().getTime() - cardLastShown) / (1000 * 60 * 60 * 24);
  }


  @VisibleForTesting
  public void resetAll() {
    // Clears the ANY key and the time of each card type named below.
    SessionStorage.remove(CardType.ANY.name());
    SessionStorage.remove(CardType.CAST_INTRODUCTION.name());
    SessionStorage.remove(CardType.SMART_INSTALL.name());
    SessionStorage.remove(CardType.FINDING_DEVICE.name());
    SessionStorage.remove(CardType.DEVICE_SELECTION.name());
    SessionStorage.remove(CardType.PAIRING.name());
    SessionStorage.remove(CardType.MANUAL_APP_INSTALL.name());
    SessionStorage.remove(CardType.GUIDED_APP_INSTALL.name());
    SessionStorage.remove(CardType.APP_INSTALL.name());
    SessionStorage.remove(CardType.DEVICE_STATUS.name());
    SessionStorage.remove(CardType.PLAYER.name());
    SessionStorage.remove(CardType.UNEXTENDED_PLAYER.name());
  }
}
