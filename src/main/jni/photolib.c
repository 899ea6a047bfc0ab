/*
 * photolib: the native filters behind NativeFilter.
 *
 * SDKHelper.Init builds the lookup tables once; nativeFilter then runs the kernel named by the
 * FilterType on an int ARGB array in place, keeping each pixel's alpha. Kernels only read the
 * tables and keep their scratch buffers to themselves, so several threads may filter at once.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef unsigned char u8;
typedef uint32_t px;

#define RED(p) ((int)((p) >> 16 & 255))
#define GRN(p) ((int)((p) >> 8 & 255))
#define BLU(p) ((int)((p) & 255))
#define LUM(r, g, b) (((r) * 77 + (g) * 150 + (b) * 29) >> 8)

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }
static int clampi(int i, int n) { return i < 0 ? 0 : i >= n ? n - 1 : i; }

/* The pixel old with its alpha kept and its colour replaced. */
static px pack(px old, int r, int g, int b)
{
	return (old & 0xff000000u) | (px)clamp(r) << 16 | (px)clamp(g) << 8 | (px)clamp(b);
}

/* Blend of colours a and b, t from 0 (a) to 256 (b). */
static px mix(px a, px b, int t)
{
	return pack(0, RED(a) + (RED(b) - RED(a)) * t / 256, GRN(a) + (GRN(b) - GRN(a)) * t / 256,
			BLU(a) + (BLU(b) - BLU(a)) * t / 256);
}

/* A blur radius of 1/div of the shorter side, at least min. */
static int rad(int w, int h, int div, int min)
{
	int r = (w < h ? w : h) / div;
	return r < min ? min : r;
}

/* ---- tables, built once by Init ---- */

/* A colour grade: saturation, contrast, vignette, then per channel a curve given by its black
 * point, white point and gamma. */
struct grade {
	const char *name;
	float sat, con, vign;
	float ch[3][3];
};

static const struct grade grades[] = {
	{ "WhiteLight", 0.85f, 0.9f, 0, { { 30, 255, 0.75f }, { 30, 255, 0.75f }, { 35, 255, 0.75f } } },
	{ "CoolClear", 1.1f, 1.1f, 0, { { 0, 235, 1.0f }, { 5, 250, 0.95f }, { 20, 255, 0.85f } } },
	{ "GreenPaper", 0.6f, 0.9f, 0, { { 35, 225, 1.0f }, { 45, 250, 0.9f }, { 30, 210, 1.0f } } },
	{ "DeepRed", 1.25f, 1.1f, 0, { { 10, 255, 0.8f }, { 0, 215, 1.1f }, { 0, 205, 1.1f } } },
	{ "RedWine", 1.1f, 1.15f, 0, { { 20, 230, 0.95f }, { 0, 190, 1.25f }, { 15, 210, 1.15f } } },
	{ "Mango", 1.25f, 1.05f, 0, { { 10, 255, 0.85f }, { 5, 240, 0.9f }, { 0, 185, 1.1f } } },
	{ "PinkLady", 0.9f, 0.95f, 0, { { 30, 255, 0.85f }, { 10, 230, 1.0f }, { 30, 245, 0.9f } } },
	{ "DeepPink", 1.2f, 1.1f, 0, { { 20, 255, 0.8f }, { 0, 205, 1.15f }, { 20, 240, 0.9f } } },
	{ "DeepColor", 1.6f, 1.2f, 0, { { 0, 255, 1.05f }, { 0, 255, 1.05f }, { 0, 255, 1.05f } } },
	{ "DarkScene", 0.9f, 1.2f, 0.3f, { { 0, 215, 1.4f }, { 0, 215, 1.4f }, { 10, 225, 1.3f } } },
	{ "Lemon", 1.1f, 1.0f, 0, { { 5, 250, 0.9f }, { 10, 255, 0.85f }, { 0, 195, 1.1f } } },
	{ "EarlybirdFilter", 0.8f, 1.0f, 0.3f, { { 40, 255, 0.85f }, { 25, 235, 0.95f }, { 20, 190, 1.0f } } },
	{ "DarkBlue", 0.9f, 1.1f, 0, { { 0, 200, 1.2f }, { 0, 220, 1.15f }, { 20, 255, 0.95f } } },
	{ "RedLipsFilter", 1.35f, 1.1f, 0, { { 0, 255, 0.9f }, { 0, 245, 1.0f }, { 5, 240, 1.0f } } },
	{ "VintageSunShineFilter", 0.75f, 0.95f, 0.2f, { { 35, 255, 0.8f }, { 30, 245, 0.85f }, { 20, 195, 1.0f } } },
	{ "VintageRedFilter", 0.7f, 1.0f, 0.2f, { { 45, 250, 0.85f }, { 20, 215, 1.0f }, { 25, 205, 1.0f } } },
	{ "LordKelvinFilter", 1.1f, 1.1f, 0, { { 40, 255, 0.7f }, { 20, 235, 0.95f }, { 0, 170, 1.2f } } },
	{ "NashVileFilter", 0.85f, 0.9f, 0, { { 30, 250, 0.9f }, { 20, 235, 0.95f }, { 55, 210, 1.0f } } },
	{ "XPro", 1.2f, 1.35f, 0.25f, { { 0, 255, 0.9f }, { 0, 250, 1.0f }, { 35, 215, 1.0f } } },
	{ "OldPhotoFilter", 0, 1.0f, 0.2f, { { 40, 240, 0.9f }, { 25, 215, 1.0f }, { 10, 170, 1.1f } } },
	{ "OrangeFilter", 1.2f, 1.0f, 0, { { 20, 255, 0.75f }, { 10, 225, 0.9f }, { 0, 150, 1.25f } } },
	{ "InkWellFilter", 0, 1.2f, 0, { { 0, 250, 1.0f }, { 0, 250, 1.0f }, { 0, 250, 1.0f } } },
	{ "Lomo", 1.3f, 1.25f, 0.7f, { { 0, 255, 1.0f }, { 0, 255, 0.95f }, { 10, 245, 1.05f } } },
};
#define NGRADES (int)(sizeof grades / sizeof grades[0])

static u8 lut[NGRADES][3][256];	/* each grade's channel curves */
static int rangew[766];			/* bilateral weight by colour distance |dr|+|dg|+|db| */
static float logt[256];			/* log(1 + v) for retinex */
static pthread_once_t once = PTHREAD_ONCE_INIT;
static int ready;

static void build(void)
{
	for (int g = 0; g < NGRADES; g++)
		for (int k = 0; k < 3; k++)
			for (int i = 0; i < 256; i++) {
				const float *c = grades[g].ch[k];
				float v = (powf(i / 255.f, c[2]) - 0.5f) * grades[g].con + 0.5f;
				v = v < 0 ? 0 : v > 1 ? 1 : v;
				lut[g][k][i] = (u8)clamp((int)(c[0] + v * (c[1] - c[0]) + 0.5f));
			}
	for (int d = 0; d < 766; d++)
		rangew[d] = (int)(256 * expf(-d * d / (2 * 60.f * 60.f)));
	for (int i = 0; i < 256; i++)
		logt[i] = logf(1 + i);
	__atomic_store_n(&ready, 1, __ATOMIC_RELEASE);
}

/* ---- planes and their helpers ---- */

/* The pixels as three planes r, g, b of n bytes each. */
static u8 *split(const px *p, int n)
{
	u8 *c = malloc(3 * (size_t)n);
	for (int i = 0; i < n; i++) {
		c[i] = RED(p[i]);
		c[n + i] = GRN(p[i]);
		c[2 * n + i] = BLU(p[i]);
	}
	return c;
}

static void join(px *p, int n, const u8 *c)
{
	for (int i = 0; i < n; i++)
		p[i] = pack(p[i], c[i], c[n + i], c[2 * n + i]);
}

static u8 *luma(const px *p, int n)
{
	u8 *l = malloc(n);
	for (int i = 0; i < n; i++)
		l[i] = LUM(RED(p[i]), GRN(p[i]), BLU(p[i]));
	return l;
}

static u8 *copyof(const u8 *c, size_t n)
{
	return memcpy(malloc(n), c, n);
}

/* Box blur of one line of len values step apart, edges clamped; t is scratch. */
static void boxline(u8 *c, u8 *t, int len, int step, int r)
{
	int d = 2 * r + 1, sum = 0;
	for (int i = -r; i <= r; i++)
		sum += c[clampi(i, len) * step];
	for (int i = 0; i < len; i++) {
		t[i] = (sum + d / 2) / d;
		sum += c[clampi(i + r + 1, len) * step] - c[clampi(i - r, len) * step];
	}
	for (int i = 0; i < len; i++)
		c[i * step] = t[i];
}

/* Near-Gaussian blur of one plane: three box passes each way. */
static void blur(u8 *c, int w, int h, int r)
{
	u8 *t = malloc(w > h ? w : h);
	for (int k = 0; k < 3; k++) {
		for (int y = 0; y < h; y++)
			boxline(c + y * w, t, w, 1, r);
		for (int x = 0; x < w; x++)
			boxline(c + x, t, h, w, r);
	}
	free(t);
}

/* Edge-preserving smoothing of the three planes: each neighbour within r weighs by its colour
 * closeness and its nearness. */
static void bilateral(u8 *c, int w, int h, int r)
{
	int n = w * h;
	u8 *o = malloc(3 * (size_t)n);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int i = y * w + x, sw = 0, s[3] = { 0, 0, 0 };
			for (int dy = -r; dy <= r; dy++)
				for (int dx = -r; dx <= r; dx++) {
					int j = clampi(y + dy, h) * w + clampi(x + dx, w);
					int d = abs(c[j] - c[i]) + abs(c[n + j] - c[n + i]) + abs(c[2 * n + j] - c[2 * n + i]);
					int wt = rangew[d] * (2 * r + 2 - abs(dx) - abs(dy));
					sw += wt;
					for (int k = 0; k < 3; k++)
						s[k] += wt * c[k * n + j];
				}
			for (int k = 0; k < 3; k++)
				o[k * n + i] = (s[k] + sw / 2) / sw;
		}
	memcpy(c, o, 3 * (size_t)n);
	free(o);
}

/* Sobel gradient size of plane l at (x, y), about 0..255 for a full step. */
static int sobel(const u8 *l, int w, int h, int x, int y)
{
	int x0 = x > 0 ? x - 1 : 0, x1 = x < w - 1 ? x + 1 : x;
	int y0 = y > 0 ? y - 1 : 0, y1 = y < h - 1 ? y + 1 : y;
#define L(X, Y) l[(Y) * w + (X)]
	int gx = L(x1, y0) + 2 * L(x1, y) + L(x1, y1) - L(x0, y0) - 2 * L(x0, y) - L(x0, y1);
	int gy = L(x0, y1) + 2 * L(x, y1) + L(x1, y1) - L(x0, y0) - 2 * L(x, y0) - L(x1, y0);
#undef L
	return (abs(gx) + abs(gy)) / 4;
}

/* v brought down to lv evenly spaced levels. */
static int quant(int v, int lv)
{
	return (v * lv >> 8) * 255 / (lv - 1);
}

/* ---- kernels ---- */

static void k_copy(px *p, int w, int h, int arg)
{
}

static void k_invert(px *p, int w, int h, int arg)
{
	for (int i = 0; i < w * h; i++)
		p[i] = pack(p[i], 255 - RED(p[i]), 255 - GRN(p[i]), 255 - BLU(p[i]));
}

static void k_posterize(px *p, int w, int h, int arg)
{
	for (int i = 0; i < w * h; i++)
		p[i] = pack(p[i], quant(RED(p[i]), 4), quant(GRN(p[i]), 4), quant(BLU(p[i]), 4));
}

/* Colour edges on black: the Sobel gradient of each channel. */
static void k_edge(px *p, int w, int h, int arg)
{
	int n = w * h;
	u8 *c = split(p, n);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			p[y * w + x] = pack(p[y * w + x], 2 * sobel(c, w, h, x, y), 2 * sobel(c + n, w, h, x, y),
					2 * sobel(c + 2 * n, w, h, x, y));
	free(c);
}

/* Grey, inverted, blurred, then colour-dodged over the grey: pencil strokes. */
static void k_sketch(px *p, int w, int h, int arg)
{
	int n = w * h;
	u8 *g = luma(p, n), *b = malloc(n);
	for (int i = 0; i < n; i++)
		b[i] = 255 - g[i];
	blur(b, w, h, rad(w, h, 120, 2));
	for (int i = 0; i < n; i++) {
		int d = 255 - b[i], v = d > 0 ? clamp(g[i] * 255 / d) : 255;
		v = v * v / 255;
		p[i] = pack(p[i], v, v, v);
	}
	free(g);
	free(b);
}

static void k_grade(px *p, int w, int h, int g)
{
	const struct grade *gr = &grades[g];
	float cx = w / 2.f, cy = h / 2.f;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			px q = p[y * w + x];
			int c[3] = { RED(q), GRN(q), BLU(q) }, l = LUM(c[0], c[1], c[2]);
			float f = 1;
			if (gr->vign > 0) {
				float dx = (x - cx) / cx, dy = (y - cy) / cy;
				f = 1 - gr->vign * (dx * dx + dy * dy) / 2;
			}
			for (int k = 0; k < 3; k++)
				c[k] = (int)(lut[g][k][clamp((int)(l + (c[k] - l) * gr->sat))] * f);
			p[y * w + x] = pack(q, c[0], c[1], c[2]);
		}
}

/* Comics: smoothing, fewer colour levels, then dark lines where the smoothed image has edges. */
static const struct comic {
	int smooth, gauss;	/* bilateral passes, Gaussian radius */
	int levels, edge, ink;	/* colour levels, edge threshold, line darkness % */
	int sat, white;		/* saturation %, share of white % */
	int tint[3];		/* channel gains % */
} comics[] = {
	{ 2, 0, 6, 40, 100, 110, 0, { 100, 100, 100 } },	/* ComicFilter */
	{ 2, 0, 5, 35, 100, 135, 0, { 100, 100, 100 } },	/* ComicColor */
	{ 2, 0, 5, 35, 100, 175, 0, { 105, 105, 105 } },	/* ComicColorContrast */
	{ 1, 0, 4, 20, 100, 60, 70, { 100, 100, 100 } },	/* ComicEdge */
	{ 0, 1, 6, 30, 100, 115, 0, { 100, 100, 100 } },	/* ComicGauFilter */
	{ 2, 0, 5, 35, 100, 110, 0, { 115, 100, 65 } },	/* ComicOrange */
	{ 3, 0, 4, 25, 100, 150, 0, { 100, 100, 100 } },	/* ComicArtFilter */
	{ 1, 0, 3, 50, 100, 100, 0, { 100, 100, 100 } },	/* QuantizeComic */
	{ 2, 0, 6, 40, 45, 75, 35, { 100, 100, 100 } },	/* PastelCartoonsFilter */
};

static void k_comic(px *p, int w, int h, int arg)
{
	const struct comic *cm = &comics[arg];
	int n = w * h;
	u8 *s = split(p, n), *l = malloc(n);
	for (int k = 0; k < cm->smooth; k++)
		bilateral(s, w, h, 2);
	for (int k = 0; cm->gauss && k < 3; k++)
		blur(s + k * n, w, h, cm->gauss);
	for (int i = 0; i < n; i++)
		l[i] = LUM(s[i], s[n + i], s[2 * n + i]);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int i = y * w + x, c[3];
			int e = clamp((sobel(l, w, h, x, y) - cm->edge) * 255 / cm->edge) * cm->ink / 100;
			for (int k = 0; k < 3; k++) {
				int v = clamp(l[i] + (s[k * n + i] - l[i]) * cm->sat / 100);
				v = clamp(quant(v, cm->levels) * cm->tint[k] / 100);
				v += (255 - v) * cm->white / 100;
				c[k] = v * (255 - e) / 255;
			}
			p[i] = pack(p[i], c[0], c[1], c[2]);
		}
	free(s);
	free(l);
}

/* Halftone: black dots on a 45-degree grid, each as large as the grey is dark, with ink lines. */
static void k_screentone(px *p, int w, int h, int arg)
{
	int n = w * h;
	float s = rad(w, h, 90, 5);
	u8 *l = luma(p, n);
	blur(l, w, h, 1);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int i = y * w + x;
			float u = (x + y) * 0.7071f / s, v = (x - y) * 0.7071f / s;
			float du = u - floorf(u) - 0.5f, dv = v - floorf(v) - 0.5f;
			float d = sqrtf(du * du + dv * dv) * s, r = s * sqrtf((255 - l[i]) / (255 * 3.1416f));
			int g = clamp((int)((d - r) * 255 + 128));
			int e = clamp((sobel(l, w, h, x, y) - 30) * 255 / 30);
			g = g * (255 - e) / 255;
			p[i] = pack(p[i], g, g, g);
		}
	free(l);
}

/* Pop art: the equalised grey in four bands, each painted a flat palette colour. The rainbows take their
 * hue from the column or row; the tone runs smoothly through its palette. */
static const struct pop {
	int mode;	/* 0 bands, 1 rainbow across, 2 rainbow down, 3 smooth tone */
	px pal[4];
} pops[] = {
	{ 0, { 0x1a1a6e, 0xe02040, 0xffd020, 0xfff8e0 } },	/* PopArt */
	{ 0, { 0x0a1840, 0x1e5aa8, 0x50b4e6, 0xdcf4ff } },	/* PopArtBlueRain */
	{ 0, { 0x3c0014, 0xb4143c, 0xff6e8c, 0xffe6ee } },	/* PopArtCherry */
	{ 0, { 0x00281e, 0x00825a, 0x3cd296, 0xe0fff0 } },	/* PopArtEmerald */
	{ 1 }, /* PopArtRainbowH */
	{ 2 }, /* PopArtRainbowV */
	{ 3, { 0x201040, 0xc02080, 0xff9040, 0xfff0a0 } },	/* PopArtTone */
};

/* The fully saturated colour of hue t (0..1). */
static px hue(float t)
{
	float h = (t - floorf(t)) * 6;
	int r = (int)(255 * (fabsf(h - 3) - 1)), g = (int)(255 * (2 - fabsf(h - 2))),
			b = (int)(255 * (2 - fabsf(h - 4)));
	return pack(0, r, g, b);
}

static void k_pop(px *p, int w, int h, int arg)
{
	const struct pop *po = &pops[arg];
	static const int shade[4] = { 60, 150, 256, 256 };
	int n = w * h, hist[256] = { 0 }, eq[256];
	u8 *l = luma(p, n);
	blur(l, w, h, 1);
	for (int i = 0; i < n; i++)
		hist[l[i]]++;
	for (int v = 0, below = 0; v < 256; below += hist[v++])
		eq[v] = (int)((below + hist[v] / 2) * 256LL / n);	/* equalised grey, so all bands show */
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int i = y * w + x, e = eq[l[i]], band = e >> 6;
			px c;
			if (po->mode == 0) {
				c = po->pal[band];
			} else if (po->mode == 3) {
				int f = e * 3, k = f >> 8 < 2 ? f >> 8 : 2;
				c = mix(po->pal[k], po->pal[k + 1], f - k * 256);
			} else {
				c = mix(0, hue(po->mode == 1 ? (float)x / w : (float)y / h), shade[band]);
				if (band == 3)
					c = mix(c, 0xffffff, 150);
			}
			p[i] = (p[i] & 0xff000000u) | (c & 0xffffff);
		}
	free(l);
}

/* Beauty: smooths skin (less elsewhere), brightens softly, tints; the moon version adds a glow. */
static const struct beauty {
	int radius, smooth, bright, glow, tint[3];
} beauties[] = {
	{ 3, 85, 30, 0, { 103, 100, 99 } },	/* Beauty */
	{ 4, 100, 35, 45, { 96, 100, 108 } },	/* BeautyMoon */
};

static int skin(int r, int g, int b)
{
	int cb = 128 + (-43 * r - 85 * g + 128 * b) / 256, cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
	return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

static void k_beauty(px *p, int w, int h, int arg)
{
	const struct beauty *be = &beauties[arg];
	int n = w * h;
	u8 *s = split(p, n);
	bilateral(s, w, h, be->radius);
	for (int i = 0; i < n; i++) {
		int o[3] = { RED(p[i]), GRN(p[i]), BLU(p[i]) };
		int m = skin(o[0], o[1], o[2]) ? be->smooth : be->smooth / 3;
		for (int k = 0; k < 3; k++) {
			int v = o[k] + (s[k * n + i] - o[k]) * m / 100;
			v += be->bright * v * (255 - v) / (100 * 255);
			s[k * n + i] = clamp(v * be->tint[k] / 100);
		}
	}
	if (be->glow) {
		u8 *g = copyof(s, 3 * (size_t)n);
		for (int k = 0; k < 3; k++)
			blur(g + k * n, w, h, rad(w, h, 40, 3));
		for (int i = 0; i < 3 * n; i++)
			s[i] += (255 - s[i]) * g[i] / 255 * be->glow / 100;
		free(g);
	}
	join(p, n, s);
	free(s);
}

/* Tone mapping on the grey: lifts what lies in dark surroundings and tames bright ones; DeepHDR
 * also stretches the detail against those surroundings. */
static const struct hdr {
	int shadow, detail, sat;	/* all % */
} hdrs[] = {
	{ 60, 20, 105 },	/* ToneMap */
	{ 40, 100, 135 },	/* DeepHDR */
};

static void k_hdr(px *p, int w, int h, int arg)
{
	const struct hdr *hd = &hdrs[arg];
	int n = w * h;
	u8 *l = luma(p, n), *b = copyof(l, n);
	blur(b, w, h, rad(w, h, 16, 4));
	for (int i = 0; i < n; i++) {
		int t = clamp(l[i] + ((128 - b[i]) * hd->shadow + (l[i] - b[i]) * hd->detail) / 100), c[3];
		int o[3] = { RED(p[i]), GRN(p[i]), BLU(p[i]) };
		for (int k = 0; k < 3; k++)
			c[k] = t + (o[k] - l[i]) * hd->sat / 100;
		p[i] = pack(p[i], c[0], c[1], c[2]);
	}
	free(l);
	free(b);
}

/* Single-scale retinex: log of each channel over its wide surround, stretched to the full range
 * by its mean and spread, then a quarter of the original mixed back. */
static void k_retinex(px *p, int w, int h, int arg)
{
	int n = w * h;
	u8 *s = split(p, n), *b = copyof(s, 3 * (size_t)n);
	float *r = malloc(3 * (size_t)n * sizeof *r);
	double sum = 0, sq = 0;
	for (int k = 0; k < 3; k++)
		blur(b + k * n, w, h, rad(w, h, 8, 4));
	for (int i = 0; i < 3 * n; i++) {
		r[i] = logt[s[i]] - logt[b[i]];
		sum += r[i];
		sq += r[i] * r[i];
	}
	float mean = (float)(sum / (3 * n)), sd = (float)sqrt(sq / (3 * n) - (double)mean * mean);
	if (sd < 1e-3f)
		sd = 1e-3f;
	for (int i = 0; i < 3 * n; i++)
		s[i] = clamp((int)(((r[i] - mean) / (4 * sd) + 0.5f) * 255 * 3 / 4) + s[i] / 4);
	join(p, n, s);
	free(s);
	free(b);
	free(r);
}

/* Oil paint: each pixel takes the mean colour of the commonest brightness in its neighbourhood. */
static void k_oil(px *p, int w, int h, int arg)
{
	int n = w * h, r = rad(w, h, 200, 3);
	u8 *c, *l;
	if (r > 5)
		r = 5;
	c = split(p, n);
	l = luma(p, n);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int cnt[16] = { 0 }, sum[16][3] = { { 0 } }, best = 0;
			for (int dy = -r; dy <= r; dy++)
				for (int dx = -r; dx <= r; dx++) {
					int j = clampi(y + dy, h) * w + clampi(x + dx, w), bin = l[j] >> 4;
					cnt[bin]++;
					for (int k = 0; k < 3; k++)
						sum[bin][k] += c[k * n + j];
				}
			for (int k = 1; k < 16; k++)
				if (cnt[k] > cnt[best])
					best = k;
			p[y * w + x] = pack(p[y * w + x], sum[best][0] / cnt[best], sum[best][1] / cnt[best],
					sum[best][2] / cnt[best]);
		}
	free(c);
	free(l);
}

static unsigned hash(int x, int y)
{
	unsigned v = (unsigned)x * 73856093u ^ (unsigned)y * 19349663u;
	v ^= v >> 13;
	v *= 0x5bd1e995u;
	return v ^ v >> 15;
}

/* Crystal: Voronoi cells around one jittered seed per grid square, each the colour at its seed,
 * with dark seams. */
static void k_crystal(px *p, int w, int h, int arg)
{
	int n = w * h, s = rad(w, h, 24, 6);
	px *o = malloc(n * sizeof *o);
	memcpy(o, p, n * sizeof *o);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int d1 = 1 << 30, d2 = 1 << 30, bx = 0, by = 0;
			for (int gy = y / s - 1; gy <= y / s + 1; gy++)
				for (int gx = x / s - 1; gx <= x / s + 1; gx++) {
					unsigned hv = hash(gx, gy);
					int sx = gx * s + (int)(hv % s), sy = gy * s + (int)(hv >> 16) % s;
					int d = (sx - x) * (sx - x) + (sy - y) * (sy - y);
					if (d < d1) {
						d2 = d1;
						d1 = d;
						bx = sx;
						by = sy;
					} else if (d < d2) {
						d2 = d;
					}
				}
			px c = o[clampi(by, h) * w + clampi(bx, w)];
			int f = sqrtf(d2) - sqrtf(d1) < 1 ? 60 : 100;
			p[y * w + x] = pack(p[y * w + x], RED(c) * f / 100, GRN(c) * f / 100, BLU(c) * f / 100);
		}
	free(o);
}

/* ---- dispatch ---- */

static const struct kernel {
	const char *name;
	void (*fn)(px *p, int w, int h, int arg);
	int arg;
} kernels[] = {
	{ "Original", k_copy, 0 },
	{ "Invert", k_invert, 0 },
	{ "Posterize", k_posterize, 0 },
	{ "Edge", k_edge, 0 },
	{ "MonoSketch", k_sketch, 0 },
	{ "Screentone", k_screentone, 0 },
	{ "ComicFilter", k_comic, 0 },
	{ "ComicColor", k_comic, 1 },
	{ "ComicColorContrast", k_comic, 2 },
	{ "ComicEdge", k_comic, 3 },
	{ "ComicGauFilter", k_comic, 4 },
	{ "ComicOrange", k_comic, 5 },
	{ "ComicArtFilter", k_comic, 6 },
	{ "QuantizeComic", k_comic, 7 },
	{ "PastelCartoonsFilter", k_comic, 8 },
	{ "PopArt", k_pop, 0 },
	{ "PopArtBlueRain", k_pop, 1 },
	{ "PopArtCherry", k_pop, 2 },
	{ "PopArtEmerald", k_pop, 3 },
	{ "PopArtRainbowH", k_pop, 4 },
	{ "PopArtRainbowV", k_pop, 5 },
	{ "PopArtTone", k_pop, 6 },
	{ "Beauty", k_beauty, 0 },
	{ "BeautyMoon", k_beauty, 1 },
	{ "ToneMap", k_hdr, 0 },
	{ "DeepHDR", k_hdr, 1 },
	{ "Retinex", k_retinex, 0 },
	{ "Oil", k_oil, 0 },
	{ "Crystal", k_crystal, 0 },
};

static void throwNew(JNIEnv *env, const char *cls, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

JNIEXPORT jboolean JNICALL Java_com_dralator_imagesdk_SDKHelper_Init(JNIEnv *env, jclass cls,
		jobject context)
{
	pthread_once(&once, build);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dralator_imagesdk_filter_NativeFilter_nativeFilter(JNIEnv *env,
		jclass cls, jintArray pixels, jint w, jint h, jstring type)
{
	void (*fn)(px *, int, int, int) = NULL;
	int arg = 0;
	if (!__atomic_load_n(&ready, __ATOMIC_ACQUIRE)) {
		throwNew(env, "java/lang/IllegalStateException", "photolib: SDKHelper.Init has not run");
		return;
	}
	const char *name = (*env)->GetStringUTFChars(env, type, NULL);
	for (int i = 0; i < (int)(sizeof kernels / sizeof kernels[0]) && !fn; i++)
		if (!strcmp(name, kernels[i].name)) {
			fn = kernels[i].fn;
			arg = kernels[i].arg;
		}
	for (int i = 0; i < NGRADES && !fn; i++)
		if (!strcmp(name, grades[i].name)) {
			fn = k_grade;
			arg = i;
		}
	if (!fn) {
		char msg[96];
		snprintf(msg, sizeof msg, "photolib: no native filter for type %s", name);
		(*env)->ReleaseStringUTFChars(env, type, name);
		throwNew(env, "java/lang/IllegalArgumentException", msg);
		return;
	}
	(*env)->ReleaseStringUTFChars(env, type, name);
	jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
	fn((px *)p, w, h, arg);
	(*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}
