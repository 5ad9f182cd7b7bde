/*
 * Maps a time position to a level shaped as attack, sustain and decay. The level rises from start
 * to sustain over attackLength along one curve, holds sustain for sustainLength, then falls to end
 * over decayLength along a second curve. Phase boundaries are running sums of the three lengths,
 * and value picks the phase by testing those boundaries in order. The nested UnitFunction maps a
 * 0..1 position to a weight, and ElasticFunction wraps one to add a cosine wobble that fades out
 * toward 1.
 */
package fenlanix.util;

import owg.util.Calc;

public class AsdEnvelope {

    private final float start;
    private final float sustain;
    private final float end;
    private final UnitFunction attack;
    private final UnitFunction decay;
    private final float attackLength;
    private final float sustainLength;
    private final float decayLength;

    public AsdEnvelope(float start, UnitFunction attack, float attackLength, float sustain, float sustainLength, float end, UnitFunction decay, float decayLength)
    {
        this.start = start;
        this.attack = attack;
        this.attackLength = attackLength;
        this.sustain = sustain;
        this.sustainLength = sustainLength;
        this.end = end;
        this.decay = decay;
        this.decayLength = decayLength;
    }

    public AsdEnvelope(UnitFunction attack, float attackLength, UnitFunction decay, float decayLength) {
        this(attack, attackLength, decay, decayLength, 1.0f);
    }

    /**
     * Builds an envelope that spans a total time of 1 and goes from 0 up to scale and back to 0,
     * with the sustain taking whatever time attack and decay leave; for example, attackLength 0.2
     * and decayLength 0.3 give a sustain of 0.5.
     */
    public AsdEnvelope(UnitFunction attack, float attackLength, UnitFunction decay, float decayLength, float scale) {
        this(0.0f, attack, attackLength, scale, computeUnitSustainLength(attackLength, decayLength), 0.0f, decay, decayLength);
    }

    public float getAttackEnd() {
        return attackLength;
    }

    public float getSustainEnd() {
        return attackLength + sustainLength;
    }

    public float getDecayEnd() {
        return attackLength + sustainLength + decayLength;
    }

    public float value(float at)
    {
        // Times at or before zero return start, so a zero attackLength never reaches the division
        // in the attack branch.
        if (at <= 0.0f) {
            return start;
        } else if (at < getAttackEnd()) {
            // Attack progress at/attackLength scales the gap from start to sustain; for example,
            // start 0, sustain 1 and attackLength 0.2 with LINEAR give 0.5 at time 0.1.
            return start + attack.apply(at / attackLength) * (sustain - start);
        } else if (at < getSustainEnd()) {
            return sustain;
        } else if (at < getDecayEnd()) {
            // Progress through the decay runs from 0 at its start to 1 at its end; the curve is
            // fed 1 - unit, so its weight runs from 1 (sustain) down to 0 (end).
            final float unit = (at - attackLength - sustainLength) / decayLength;
            return end + decay.apply(1.0f - unit) * (sustain - end);
        } else  {
            return end;
        }
    }

    public static class ElasticFunction implements UnitFunction {
        private final UnitFunction base;
        private final float speed;
        private final float influence;

        public ElasticFunction(UnitFunction base, float cycles, float influence) {
            this.base = base;
            // Converts the cycle count to radians per unit, so the cosine completes that many full
            // periods as unit goes from 0 to 1.
            this.speed = cycles * 3.1415927f * 2.0f;
            this.influence = influence;
        }

        @Override
        public float apply(float unit) {
            final float value = base.apply(unit);
            final float spring = Calc.fastCos(unit * speed);
            // The wobble amplitude is proportional to the base value and fades linearly to zero at
            // unit 1, so the result still ends at base.apply(1).
            final float influence = (1.0f - unit) * value * this.influence;
            return value + spring * influence;
        }
    }

    public interface UnitFunction {
        UnitFunction LINEAR = f -> f;
        UnitFunction EXPONENTIAL = f -> f * f;
        /**
         * Ease-out curve that mirrors EXPONENTIAL, rising fast near 0 and flattening near 1; for
         * example, 0.5 gives 0.75.
         */
        UnitFunction INV_EXPONENTIAL = f -> {
            f = 1.0f - f;
            return 1.0f - f * f;
        };

        float apply(float unit);
    }

    /**
     * When assertions are enabled, this fails if attack and decay together exceed the total length
     * of 1.
     */
    private static float computeUnitSustainLength(float attackLength, float decayLength) {
        final float sustainLength = 1.0f - (attackLength + decayLength);
        assert sustainLength >= 0.0f;
        return sustainLength;
    }

}
