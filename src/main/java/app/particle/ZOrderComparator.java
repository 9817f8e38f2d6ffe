/*
 * Orders emitters by ascending getZOrder(), using subtraction, so a lower z-order sorts earlier.
 */
package app.particle;

import java.util.Comparator;

public class ZOrderComparator implements Comparator<ParticleEmitter> {

    public final ParticleSystem manager;

    public ZOrderComparator(ParticleSystem p_manager) {
        manager = p_manager;
    }

    @Override
    public int compare(ParticleEmitter emt1, ParticleEmitter emt2) {
        return emt1.getZOrder() - emt2.getZOrder();
    }
}
