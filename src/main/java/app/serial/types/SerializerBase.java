/*
 * Common root that makes these serializers Serializable; its constructor always passes 0 to
 * BaseSerializer's constructor.
 */
package app.serial.types;

import java.io.Serializable;

import app.serial.core.BaseSerializer;

public abstract class SerializerBase
extends BaseSerializer
implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializerBase() {
        super(0);
    }
}
