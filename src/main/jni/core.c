/*
 * "Core": the oscillometric measurement engine behind BPCore's natives.
 *
 * One calibrated cuff pressure (mmHg) arrives per sample at 50 Hz. The engine follows the
 * user through pumping and deflation (state numbers as in StateMachine), keeps every pulse
 * seen during steady deflation, and at the end reads systolic/diastolic pressure from the
 * pulse-amplitude envelope by the fixed-ratio method.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define RATE 50.0          /* samples per second */
#define HALF 37            /* baseline window: HALF samples either side, 1.5 s in all */
#define WIN (2 * HALF + 1)
#define MAX_PULSES 1024
#define MIN_PULSES 8       /* fewer pulses than this build no envelope */
#define START_PRESS 100.0  /* the cuff must be pumped to at least this before deflation counts */
#define FINISH_PRESS 50.0  /* deflation below this ends the measurement */
#define TURN 3.0           /* mmHg of fall (or rise) that marks a change of direction */
#define PEAK_HYST 0.15     /* mmHg a pulse must rise and fall by to count */
#define SYS_RATIO 0.55
#define DIA_RATIO 0.75

enum { PUMP, DEFLATE_VERIFY, DEFLATE_CONFIRM, FINISH, GETTING_BP, SUCCESS, ERROR, BLOCKED };

static struct {
	long n;                  /* samples since reset */
	int state;
	double buf[WIN];         /* the last WIN samples, a ring; next slot at head */
	int head;
	double level;            /* mean of buf: the baseline at the window's centre, and the
	                            (smoothed, 0.74 s late) cuff pressure the states go by */
	double oscil;            /* pressure less baseline at the window's centre */
	double lo, hi;           /* state 0: lowest level, then highest after it */
	double low;              /* states 1-2: lowest level since the fall began */
	long since;              /* sample at which state 1 began ... */
	double since_level;      /* ... and the level then */
	/* pulse detector on the oscillation */
	int rising, armed;
	double ext, ext_p, trough; /* running extreme, baseline there, last trough */
	long ext_n;
	int npulse;
	double amp[MAX_PULSES], press[MAX_PULSES];
	long at[MAX_PULSES];
	int sys, dia, hr;
} c;

static void reset(void)
{
	memset(&c, 0, sizeof c);
}

/*
 * Finds pulses as alternating troughs and peaks of the oscillation, each having to move
 * PEAK_HYST past the last extreme (hysteresis keeps noise from splitting a pulse). A pulse
 * (trough to next peak) is kept when its trough came in steady deflation.
 */
static void detect_pulse(void)
{
	if (c.rising) {
		if (c.oscil > c.ext) {
			c.ext = c.oscil;
			c.ext_p = c.level;
			c.ext_n = c.n;
		} else if (c.oscil < c.ext - PEAK_HYST) {
			if (c.armed && c.npulse < MAX_PULSES) {
				c.amp[c.npulse] = c.ext - c.trough;
				c.press[c.npulse] = c.ext_p;
				c.at[c.npulse++] = c.ext_n;
			}
			c.rising = 0;
			c.ext = c.oscil;
		}
	} else {
		if (c.oscil < c.ext) {
			c.ext = c.oscil;
		} else if (c.oscil > c.ext + PEAK_HYST) {
			c.trough = c.ext;
			c.armed = c.state == DEFLATE_CONFIRM;
			c.rising = 1;
			c.ext = c.oscil;
			c.ext_p = c.level;
			c.ext_n = c.n;
		}
	}
}

/* Pressure between pulses i and j where the envelope e crosses level v. */
static double cross(const double *e, int i, int j, double v)
{
	return c.press[i] + (v - e[i]) * (c.press[j] - c.press[i]) / (e[j] - e[i]);
}

/* Reads the envelope; returns the final state. */
static int evaluate(void)
{
	double e[MAX_PULSES], max = 0, sys, dia;
	int i, top = 0, is, id, n = c.npulse;

	if (n < MIN_PULSES)
		return ERROR;
	/* 3-point moving average of the amplitudes evens out single odd pulses */
	for (i = 0; i < n; i++) {
		int a = i > 0 ? i - 1 : i, b = i < n - 1 ? i + 1 : i;
		e[i] = (c.amp[a] + c.amp[i] + c.amp[b]) / 3;
		if (e[i] > max) {
			max = e[i];
			top = i;  /* mean arterial pressure = c.press[top] */
		}
	}
	/* pulses run from high to low pressure: systolic lies before the top, diastolic after */
	for (is = top - 1; is >= 0 && e[is] >= SYS_RATIO * max; is--)
		;
	for (id = top + 1; id < n && e[id] >= DIA_RATIO * max; id++)
		;
	if (is < 0 || id >= n)
		return BLOCKED;
	sys = cross(e, is, is + 1, SYS_RATIO * max);
	dia = cross(e, id - 1, id, DIA_RATIO * max);
	if (sys <= dia)
		return BLOCKED;
	c.sys = (int) lround(sys);
	c.dia = (int) lround(dia);
	/*
	 * pulse rate from the mean interval of the pulses from one crossing to the other: these
	 * are strong enough that none is missed (weak ones far out may be, leaving gaps)
	 */
	c.hr = (int) lround(60 * RATE * (id - is) / (double) (c.at[id] - c.at[is]));
	return SUCCESS;
}

static void put(double p)
{
	int i;
	double mid = 0;

	if (c.n++ == 0)
		for (i = 0; i < WIN; i++)
			c.buf[i] = p;
	c.buf[c.head] = p;
	c.head = (c.head + 1) % WIN;  /* now the oldest sample */

	/*
	 * Baseline: the mean of the window, taken as the pressure at its centre. A centred mean
	 * follows a steady deflation with no offset, and over 1.5 s the pulses (about 1 Hz and up)
	 * mostly average out. The oscillation is the centre (a 5-sample mean, against noise) less
	 * the baseline, so it runs HALF samples (0.74 s) behind the input.
	 */
	c.level = 0;
	for (i = 0; i < WIN; i++)
		c.level += c.buf[i] / WIN;
	for (i = -2; i <= 2; i++)
		mid += c.buf[(c.head + HALF + i) % WIN] / 5;
	c.oscil = mid - c.level;
	detect_pulse();

	switch (c.state) {
	case PUMP:
		if (c.level < c.lo)
			c.lo = c.hi = c.level;
		if (c.level > c.hi)
			c.hi = c.level;
		/* falling after a rise to START_PRESS or more */
		if (c.hi >= START_PRESS && c.level < c.hi - TURN) {
			c.state = DEFLATE_VERIFY;
			c.since = c.n;
			c.since_level = c.low = c.level;
			c.npulse = 0;
		}
		break;
	case DEFLATE_VERIFY:
	case DEFLATE_CONFIRM:
		if (c.level < c.low)
			c.low = c.level;
		/*
		 * A release: the raw pressure drops by over 40 mmHg/s across the last 4 samples;
		 * neither deflation nor the fall of a pulse is that fast.
		 */
		if (c.buf[(c.head + WIN - 5) % WIN] - p > 40 * 4 / RATE || c.level < FINISH_PRESS) {
			c.state = FINISH;
		} else if (c.level > c.low + TURN) {
			/* pumped again: a new rise, the peak is to be found anew */
			c.state = PUMP;
			c.lo = c.low;
			c.hi = c.level;
		} else if (c.state == DEFLATE_VERIFY && c.n - c.since >= RATE) {
			/*
			 * Steady deflation: at least a second of fall at 1..20 mmHg/s. By now the pump's
			 * last stroke has left the baseline window, so pulses from here on are clean.
			 */
			double rate = (c.since_level - c.level) * RATE / (c.n - c.since);
			if (rate >= 1 && rate <= 20)
				c.state = DEFLATE_CONFIRM;
		}
		break;
	case FINISH:
		c.state = evaluate();
		break;
	}
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dorsaza_mobicufftest_core_BPCore_native_1##name

FN(void, put_1data)(JNIEnv *env, jobject self, jdouble p) { put(p); }
FN(void, reset)(JNIEnv *env, jobject self) { reset(); }
FN(jdouble, get_1oscilf)(JNIEnv *env, jobject self) { return c.oscil; }
FN(jint, get_1sysbp)(JNIEnv *env, jobject self) { return c.state == SUCCESS ? c.sys : 0; }
FN(jint, get_1diabp)(JNIEnv *env, jobject self) { return c.state == SUCCESS ? c.dia : 0; }
FN(jint, get_1hr)(JNIEnv *env, jobject self) { return c.state == SUCCESS ? c.hr : 0; }
FN(jint, get_1state)(JNIEnv *env, jobject self) { return c.state; }
