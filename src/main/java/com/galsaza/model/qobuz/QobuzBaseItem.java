package com.galsaza.model.qobuz;

import java.io.Serializable;

/**
 * Base of the Qobuz items; they travel between screens as Intent extras.
 */
public class QobuzBaseItem implements Serializable {

}
