/*
 * Maps an integer blend-mode id to a GLSL source string that defines a function named blend, which
 * takes a backdrop colour first and a source colour second and returns their blended vec4.
 * parseBlendMode turns a mode name into an int by passing it to BlendProgram. The two static
 * methods share no state. Most returned strings treat rgb as premultiplied by alpha: they divide
 * by alpha to recover plain colour, blend it, then weight it by both alphas. Nearly every mode
 * gives the same output alpha, base.a + overlay.a - base.a * overlay.a.
 */
package app.makeup2;

import app.gl.effect2.BlendProgram;
import app.util6.Assertions;

/**
 * ## 文件介绍:获取混合模式片段着色器对应代码<br>
 */
public abstract class BlendShaders {

    /**
     * 获取混合模式片段着色器
     *
     * @param id 混合模式id
     * @return 混合模式对应的片段着色器代码
     */
    public static String getBlendSource(int id) {
        // Each case returns a complete, self-contained snippet that adds only its own helper
        // functions, so no two snippets can be joined into one shader. Helpers such as lum and
        // clipcolor are repeated in several cases. In every case except case 8 the function is
        // named blend and its parameters are base and overlay.
        switch (id) {
            // Because the operation runs on the whole vec4, it blends alpha with the same formula
            // as colour. Example with base (0.5, 0.5, 0.5, 1.0) and overlay (0.2, 0.2, 0.2, 0.4):
            // rgb is 0.5 + 0.2 - 0.5 * 0.4 = 0.5, and alpha is 1.0 + 0.4 - 1.0 * 0.4 = 1.0.
            case 1:
                //正常Normal : 结果色 = 背景色 + 前景色 - 背景色 * 前景色透明度
                return "vec4 blend(vec4 base, vec4 overlay) {return base + overlay - base * overlay.a;}";
            // For opaque inputs the two (1 - alpha) terms drop out and only base * overlay is
            // left. For a fully transparent overlay, whose vector is zero, the result is base
            // unchanged.
            case 2:
                //正片叠底Multiply
                return "vec4 blend(vec4 base, vec4 overlay) { return (1.0 - overlay.a) * base + (1.0 - base.a) * overlay + base * overlay; }";
            // The alpha channel also gets a + b - a * b here. Example with opaque channels 0.5 and
            // 0.5: 0.5 + 0.5 - 0.25 = 0.75.
            case 3:
                //滤色Screen : 结果色 = 背景色 + 前景色 - 背景色 * 前景色
                return "vec4 blend(vec4 base, vec4 overlay) { return base + overlay - base * overlay; }";
            // The helper tests its second parameter against half of that parameter's alpha. The
            // call passes (overlay, base), so the branch depends on the backdrop, and the
            // hard-light formula runs with the layers swapped. The helper returns only rgb, and
            // blend adds the shared alpha.
            case 4:
                //叠加Overlay
                return "vec3 blend_overlay_hardlight(vec4 base, vec4 overlay) { float ra; if (2.0 * overlay.r < overlay.a) { ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); } else { ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); } float ga; if (2.0 * overlay.g < overlay.a) { ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); } else { ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); } float ba; if (2.0 * overlay.b < overlay.a) { ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); } else { ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); } return vec3(ra, ga, ba); } vec4 blend(vec4 base, vec4 overlay) { return vec4(blend_overlay_hardlight(overlay, base), base.a + overlay.a - base.a * overlay.a); }";
            // The premultiplied colours are cross-weighted by the other layer's alpha before min
            // picks the darker one. Example with base (0.6, a 1.0) and overlay (0.2, a 0.5):
            // min(0.2, 0.3) = 0.2, plus 0.2 * 0, plus 0.6 * 0.5 = 0.3, which gives 0.5.
            case 5:
                //变暗 : 结果色 = 背景色 < 前景颜色 ? 背景色 : 前景色
                return "vec4 blend(vec4 base, vec4 overlay) { return vec4(min(overlay.rgb * base.a, base.rgb * overlay.a) + overlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlay.a), base.a + overlay.a - base.a * overlay.a); }";
            // Each argument of max is one layer composited over the other, overlay over base and
            // base over overlay. The brighter of the two composites is kept per channel.
            case 6:
                //Lighter : 结果色 = 背景颜色 > 前景色 ？背景色：前景色
                return "vec4 blend(vec4 base, vec4 overlay) { return vec4(max(overlay.rgb + (1.0 - overlay.a) * base.rgb, base.rgb + (1.0 - base.a) * overlay.rgb), base.a + overlay.a - base.a * overlay.a); }";
            // overlay.a is clamped to at least 0.01 before dividing, and the plain overlay colour
            // is clamped to 0.99. This keeps 1.0 - overlayRGB at 0.01 or more, so the division
            // stays finite. step makes colorChoice 1 where overlay.rgb * base.a + base.rgb *
            // overlay.a is at most base.a * overlay.a, which selects the dodge quotient. Otherwise
            // the channel saturates to the alpha product plus the uncovered terms.
            case 7:
                //颜色减淡Color dodge : 背景色 / (1 - 前景色)
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseOverlayAlphaProduct = vec3(overlay.a * base.a); vec3 rightHandProduct = overlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlay.a); vec3 firstBlendColor = baseOverlayAlphaProduct + rightHandProduct; vec3 overlayRGB = clamp((overlay.rgb / clamp(overlay.a, 0.01, 1.0)) * step(0.0, overlay.a), 0.0, 0.99); vec3 secondBlendColor = (base.rgb * overlay.a) / (1.0 - overlayRGB) + rightHandProduct; vec3 colorChoice = step((overlay.rgb * base.a + base.rgb * overlay.a), baseOverlayAlphaProduct); vec3 Cr = mix(firstBlendColor, secondBlendColor, colorChoice); return vec4(Cr, base.a + overlay.a - base.a * overlay.a); }";
            // A backdrop channel equal to its alpha (fully bright) gives Cb.a*Cs.a, so white stays
            // white; otherwise a source channel equal to 0.0 is special-cased to 0 so the division
            // by Cs.r, Cs.g or Cs.b never runs on zero.
            case 8:
                //颜色加深Color burn : 1 - (1 - 背景色) / 前景色
                return "vec4 blend(vec4 Cb, vec4 Cs) { float CbCsAlphaProduct = Cb.a * Cs.a; float ra; if (Cb.r == Cb.a) { ra = CbCsAlphaProduct; } else if (Cs.r == 0.0) { ra = 0.0; } else { ra = CbCsAlphaProduct - min(CbCsAlphaProduct, (CbCsAlphaProduct * Cs.a - Cb.r * Cs.a * Cs.a) / Cs.r); } float rg; if (Cb.g == Cb.a) { rg = CbCsAlphaProduct; } else if (Cs.g == 0.0) { rg = 0.0; } else { rg = CbCsAlphaProduct - min(CbCsAlphaProduct, (CbCsAlphaProduct * Cs.a - Cb.g * Cs.a * Cs.a) / Cs.g); } float rb; if (Cb.b == Cb.a) { rb = CbCsAlphaProduct; } else if (Cs.b == 0.0) { rb = 0.0; } else { rb = CbCsAlphaProduct - min(CbCsAlphaProduct, (CbCsAlphaProduct * Cs.a - Cb.b * Cs.a * Cs.a) / Cs.b); } return vec4((1.0 - Cs.a) * Cb.rgb + (1.0 - Cb.a) * Cs.rgb + vec3(ra, rg, rb), Cb.a + Cs.a - Cb.a * Cs.a); }";
            // The test 2.0 * overlay.r < overlay.a compares the plain overlay colour with 0.5
            // without dividing by alpha. Example with opaque overlay.r = 0.2 and base.r = 0.5: the
            // first branch gives 2 * 0.2 * 0.5 = 0.2, and both (1 - alpha) terms are 0.
            case 9:
                //强光hard_light :前景色＜128 :(2*前景色*背景色/255)
                return "vec4 blend(vec4 base, vec4 overlay) { float ra; if (2.0 * overlay.r < overlay.a) { ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); } else { ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); } float ga; if (2.0 * overlay.g < overlay.a) { ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); } else { ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); } float ba; if (2.0 * overlay.b < overlay.a) { ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); } else { ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); } return vec4(ra, ga, ba, base.a + overlay.a - base.a * overlay.a); }";
            // Adding step(alpha, 0.0) turns a zero alpha into a divisor of 1, so transparent
            // pixels never divide by zero. The per-channel helper darkens when the source is 0.5
            // or less. Above 0.5 it lightens toward a curve, which is a cubic in Cb for Cb at or
            // below 0.25 and sqrt(Cb) above that. The result is clamped to 0..1 before it is
            // weighted by both alphas.
            case 10:
                //柔光soft_light
                return "float blend_softlight_eachcomponent(float Cb, float Cs) { if (Cs <= 0.5) { return Cb - (1.0 - 2.0 * Cs) * Cb * (1.0 - Cb); } else { float zeus = 0.0; if (Cb <= 0.25) { zeus = ((16.0 * Cb - 12.0) * Cb + 4.0) * Cb; } else { zeus = sqrt(Cb); } return Cb + (2.0 * Cs - 1.0) * (zeus - Cb); } } vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); float r = blend_softlight_eachcomponent(baseRGB.r, overlayRGB.r); float g = blend_softlight_eachcomponent(baseRGB.g, overlayRGB.g); float b = blend_softlight_eachcomponent(baseRGB.b, overlayRGB.b); vec3 color = clamp(vec3(r, g, b), 0.0, 1.0); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Scaling each colour by the other layer's alpha puts both terms on the same
            // premultiplied scale before abs. Example with opaque 0.7 and 0.2: |0.7 - 0.2| = 0.5.
            case 11:
                //差值difference : 结果色 = |背景色 - 前景色|
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 Cr = (1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + abs(overlay.a * base.rgb - base.a * overlay.rgb); return vec4(Cr, base.a + overlay.a - base.a * overlay.a); }";
            // Only rgb uses the exclusion formula, and it runs on the premultiplied values
            // directly. Example with opaque 0.5 and 0.5: 0.5 + 0.5 - 2 * 0.25 = 0.5.
            case 12:
                //Exclusion : 结果色 = 背景色 + 前景色 - 2*背景色*前景色
                return "vec4 blend(vec4 base, vec4 overlay) { return vec4(base.rgb + overlay.rgb - 2.0 * base.rgb * overlay.rgb, base.a + overlay.a - base.a * overlay.a); }";
            // step returns 1 where the cross-weighted sum reaches base.a * overlay.a, and 0
            // otherwise. The factor (1 - step(plato, 0.0)) forces the colour to 0 when either
            // alpha is 0. Example with opaque 0.4 and 0.7: 1.1 is at least 1.0, so the channel is
            // 1.
            case 13:
                //实色混合Hard mix : 结果色 = 背景色 + 前景色 >= 1 ? 1 : 0
                return "vec4 blend(vec4 base, vec4 overlay) { float plato = base.a * overlay.a; vec3 color = step(plato, overlay.rgb * base.a + base.rgb * overlay.a) * (1.0 - step(plato, 0.0)); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // odin rescales the premultiplied ratio base.r / overlay.r into a ratio of plain
            // colours, and it stays 1 when base.a is 0. If an overlay channel is 0, that channel
            // becomes 1 when the base channel is positive and 0 otherwise. Example with opaque
            // base 0.3 and overlay 0.6: 0.3 / 0.6 = 0.5.
            case 14:
                //划分Divide : 背景色 / 前景色
                return "vec4 blend(vec4 base, vec4 overlay) { float odin = 1.0; if (base.a > 0.0) { odin = overlay.a / base.a; } float ra = 1.0 - step(base.r, 0.0); if (overlay.r > 0.0) { ra = base.r / overlay.r * odin; } float rg = 1.0 - step(base.g, 0.0); if (overlay.g > 0.0) { rg = base.g / overlay.g * odin; } float rb = 1.0 - step(base.b, 0.0); if (overlay.b > 0.0) { rb = base.b / overlay.b * odin; } vec3 color = clamp(vec3(ra, rg, rb), 0.0, 1.0); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // The helper un-premultiplies both channels itself. A plain source within 1e-6 of 0
            // returns 0, and one within 1e-6 of 1 returns 1, so neither division can run on zero.
            // The burn branch covers plain source 0.5 and below, and the dodge branch covers
            // values above 0.5.
            case 15:
                //亮光 : 前景色<128 : (1-(1-背景色)/(2*前景色))
                return "float blend_vividLight_eachcomponent(float Cb, float Cs, float Ab, float As) { float nonPremultiplyCb = Cb / (Ab + step(Ab, 0.0)); float nonPremultiplyCs = Cs / (As + step(As, 0.0)); if (nonPremultiplyCs <= 0.5) { if (abs(nonPremultiplyCs) < 1e-6) { return 0.0; } else { return 1.0 - (1.0 - nonPremultiplyCb) / (2.0 * nonPremultiplyCs); } } else { if (abs(nonPremultiplyCs - 1.0) < 1e-6) { return 1.0; } else { return nonPremultiplyCb / (2.0 * (1.0 - nonPremultiplyCs)); } } } vec4 blend(vec4 base, vec4 overlay) { float r = blend_vividLight_eachcomponent(base.r, overlay.r, base.a, overlay.a); float g = blend_vividLight_eachcomponent(base.g, overlay.g, base.a, overlay.a); float b = blend_vividLight_eachcomponent(base.b, overlay.b, base.a, overlay.a); vec3 color = clamp(vec3(r, g, b), 0.0, 1.0); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Each plain colour is reduced to one weighted brightness sum, and the whole rgb
            // triple with the smaller sum is kept, so channels are never mixed. On a tie,
            // overlaySum < baseSum is false and the base colour is kept.
            case 16:
                //Darker color (CSS)
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); float baseSum = baseRGB.r * 0.299 + baseRGB.g * 0.587 + baseRGB.b * 0.114; float overlaySum = overlayRGB.r * 0.299 + overlayRGB.g * 0.587 + overlayRGB.b * 0.114; vec3 color = overlaySum < baseSum ? overlayRGB : baseRGB; return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // This is the same luma comparison as case 16 with > in place of <. On equal sums the
            // base colour is also kept here.
            case 17:
                //Lighter color (CSS)
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); float baseSum = baseRGB.r * 0.299 + baseRGB.g * 0.587 + baseRGB.b * 0.114; float overlaySum = overlayRGB.r * 0.299 + overlayRGB.g * 0.587 + overlayRGB.b * 0.114; vec3 color = overlaySum > baseSum ? overlayRGB : baseRGB; return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Example with plain 0.7 and 0.6: 0.7 + 0.6 - 1.0 = 0.3. Sums below 1.0 clamp to 0,
            // which gives black.
            case 18:
                //Linear burn
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); vec3 Cr = (1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * clamp(baseRGB + overlayRGB - 1.0, 0.0, 1.0); return vec4(Cr, base.a + overlay.a - base.a * overlay.a); }";
            // Example with plain 0.7 and 0.6: the sum 1.3 clamps to 1.0. The clamp happens before
            // weighting by base.a * overlay.a.
            case 19:
                //Linear dodge
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); vec3 Cr = (1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * clamp(baseRGB + overlayRGB, 0.0, 1.0); return vec4(Cr, base.a + overlay.a - base.a * overlay.a); }";
            // Only the lower bound is enforced here. A plain overlay brighter than the base gives
            // 0 for that channel.
            case 20:
                //减去subtract
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); vec3 color = max(baseRGB - overlayRGB, 0.0); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Example with plain base 0.4 and overlay 0.6: 0.4 + 1.2 - 1.0 = 0.6. An overlay at
            // 0.5 leaves the base unchanged.
            case 21:
                //Linear light
                return "vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * clamp(baseRGB + 2.0 * overlayRGB - 1.0, 0.0, 1.0), base.a + overlay.a - base.a * overlay.a); }";
            // At or below 0.5 the helper keeps the darker of 2 * Cs and Cb. Above 0.5 it keeps the
            // lighter of 2 * (Cs - 0.5) and Cb. Example with Cs 0.8 and Cb 0.3: max(0.6, 0.3) =
            // 0.6.
            case 22:
                //针光pin_light : 前景色<128 : 背景色比2*前景色暗? 背景色: 2*前景色
                return "float blend_pinLight_eachcomponent(float Cb, float Cs) { if (Cs <= 0.5) { return min(2.0 * Cs, Cb); } else { return max(2.0 * (Cs - 0.5), Cb); } } vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); float r = blend_pinLight_eachcomponent(baseRGB.r, overlayRGB.r); float g = blend_pinLight_eachcomponent(baseRGB.g, overlayRGB.g); float b = blend_pinLight_eachcomponent(baseRGB.b, overlayRGB.b); vec3 color = vec3(r, g, b); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // setsat sets the largest channel to s and the smallest to 0, and mid scales the
            // middle channel in proportion. In each branch the channel read by mid is overwritten
            // only after mid runs. A grey input, where all channels are equal, becomes black.
            // setlum then shifts by the luma difference, and clipcolor pulls out-of-range channels
            // back toward the luma. The += step(...) keeps those divisors from being zero. The
            // result takes its hue from overlay and its saturation and luma from base.
            case 23:
                //色相Hue
                return "float lum(vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }highp vec3 clipcolor(highp vec3 c) { float l = lum(c); float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); if (n < 0.0) { float ln = l - n; ln += step(ln, 0.0); c.r = l + ((c.r - l) * l) / ln; c.g = l + ((c.g - l) * l) / ln; c.b = l + ((c.b - l) * l) / ln; } if (x > 1.0) { float xl = x - l; xl += step(xl, 0.0); c.r = l + ((c.r - l) * (1.0 - l)) / xl; c.g = l + ((c.g - l) * (1.0 - l)) / xl; c.b = l + ((c.b - l) * (1.0 - l)) / xl; } return c; }highp vec3 setlum(highp vec3 c, float l) { float d = l - lum(c); c = c + vec3(d); return clipcolor(c); }float sat(highp vec3 c) { float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); return x - n; }float mid(float cmin, float cmid, float cmax, float s) { return ((cmid - cmin) * s) / (cmax - cmin); }highp vec3 setsat(highp vec3 c, float s) { if (c.r > c.g) { if (c.r > c.b) { if (c.g > c.b) { c.g = mid(c.b, c.g, c.r, s); c.b = 0.0; } else { c.b = mid(c.g, c.b, c.r, s); c.g = 0.0; } c.r = s; } else { c.r = mid(c.g, c.r, c.b, s); c.b = s; c.g = 0.0; } } else if (c.r > c.b) { c.r = mid(c.b, c.r, c.g, s); c.g = s; c.b = 0.0; } else if (c.g > c.b) { c.b = mid(c.r, c.b, c.g, s); c.g = s; c.r = 0.0; } else if (c.b > c.r) { c.g = mid(c.r, c.g, c.b, s); c.b = s; c.r = 0.0; } else { c = vec3(0.0); } return c; }highp vec4 blend(highp vec4 base, highp vec4 overlay) { highp vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); highp vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); highp vec3 color = setlum(setsat(overlayRGB, sat(baseRGB)), lum(baseRGB)); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // This uses the same helpers as case 23, but setsat receives the base colour and
            // overlay's saturation. The result keeps the base hue and luma and takes only the
            // saturation range from overlay.
            case 24:
                //饱和度Saturation
                return "float lum(vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }highp vec3 clipcolor(highp vec3 c) { float l = lum(c); float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); if (n < 0.0) { float ln = l - n; ln += step(ln, 0.0); c.r = l + ((c.r - l) * l) / ln; c.g = l + ((c.g - l) * l) / ln; c.b = l + ((c.b - l) * l) / ln; } if (x > 1.0) { float xl = x - l; xl += step(xl, 0.0); c.r = l + ((c.r - l) * (1.0 - l)) / xl; c.g = l + ((c.g - l) * (1.0 - l)) / xl; c.b = l + ((c.b - l) * (1.0 - l)) / xl; } return c; }highp vec3 setlum(highp vec3 c, float l) { float d = l - lum(c); c = c + vec3(d); return clipcolor(c); }float sat(highp vec3 c) { float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); return x - n; }float mid(float cmin, float cmid, float cmax, float s) { return ((cmid - cmin) * s) / (cmax - cmin); }highp vec3 setsat(highp vec3 c, float s) { if (c.r > c.g) { if (c.r > c.b) { if (c.g > c.b) { c.g = mid(c.b, c.g, c.r, s); c.b = 0.0; } else { c.b = mid(c.g, c.b, c.r, s); c.g = 0.0; } c.r = s; } else { c.r = mid(c.g, c.r, c.b, s); c.b = s; c.g = 0.0; } } else if (c.r > c.b) { c.r = mid(c.b, c.r, c.g, s); c.g = s; c.b = 0.0; } else if (c.g > c.b) { c.b = mid(c.r, c.b, c.g, s); c.g = s; c.r = 0.0; } else if (c.b > c.r) { c.g = mid(c.r, c.g, c.b, s); c.b = s; c.r = 0.0; } else { c = vec3(0.0); } return c; }highp vec4 blend(highp vec4 base, highp vec4 overlay) { highp vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); highp vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); highp vec3 color = setlum(setsat(baseRGB, sat(overlayRGB)), lum(baseRGB)); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Only lum, clipcolor and setlum are defined here. The overlay colour is shifted to
            // the base luma, so its hue and saturation survive as far as clipcolor allows.
            case 25:
                //颜色color
                return "float lum(vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }highp vec3 clipcolor(highp vec3 c) { float l = lum(c); float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); if (n < 0.0) { float ln = l - n; ln += step(ln, 0.0); c.r = l + ((c.r - l) * l) / ln; c.g = l + ((c.g - l) * l) / ln; c.b = l + ((c.b - l) * l) / ln; } if (x > 1.0) { float xl = x - l; xl += step(xl, 0.0); c.r = l + ((c.r - l) * (1.0 - l)) / xl; c.g = l + ((c.g - l) * (1.0 - l)) / xl; c.b = l + ((c.b - l) * (1.0 - l)) / xl; } return c; }highp vec3 setlum(highp vec3 c, float l) { float d = l - lum(c); c = c + vec3(d); return clipcolor(c); }vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); vec3 color = setlum(overlayRGB, lum(baseRGB) ); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // This is the inverse of case 25: the base colour is moved to the overlay's luma, and
            // clipcolor keeps channels in range.
            case 26:
                //亮度(luminosity)
                return "float lum(vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }highp vec3 clipcolor(highp vec3 c) { float l = lum(c); float n = min(min(c.r, c.g), c.b); float x = max(max(c.r, c.g), c.b); if (n < 0.0) { float ln = l - n; ln += step(ln, 0.0); c.r = l + ((c.r - l) * l) / ln; c.g = l + ((c.g - l) * l) / ln; c.b = l + ((c.b - l) * l) / ln; } if (x > 1.0) { float xl = x - l; xl += step(xl, 0.0); c.r = l + ((c.r - l) * (1.0 - l)) / xl; c.g = l + ((c.g - l) * (1.0 - l)) / xl; c.b = l + ((c.b - l) * (1.0 - l)) / xl; } return c; }highp vec3 setlum(highp vec3 c, float l) { float d = l - lum(c); c = c + vec3(d); return clipcolor(c); }vec4 blend(vec4 base, vec4 overlay) { vec3 baseRGB = base.rgb / (base.a + step(base.a, 0.0)); vec3 overlayRGB = overlay.rgb / (overlay.a + step(overlay.a, 0.0)); vec3 color = setlum(baseRGB, lum(overlayRGB)); return vec4((1.0 - overlay.a) * base.rgb + (1.0 - base.a) * overlay.rgb + base.a * overlay.a * color, base.a + overlay.a - base.a * overlay.a); }";
            // Any id not listed above, including 0 and negative values, falls through to here.
            default:
                // The call passes a constant false, so it reports every unknown id.
                Assertions.assertTrueMsg(false, "未定义");
                // If the assertion call returns, the caller still gets the same source as case 1.
                // A shader can then be built even from an unknown id.
                return "vec4 blend(vec4 base, vec4 overlay) {return base + overlay - base * overlay.a;}";
        }
    }

    /**
     * 获取混合模式缩写对应的混合模式id
     *
     * @param blendModeCode 混合模式缩写: 参考{@link BlendProgram#blendModeFromName(String)}
     * @return 混合模式id
     */
    public static int parseBlendMode(String blendModeCode) {
        // A null name is reported before it reaches the lookup.
        if (blendModeCode == null) {
            // The assertion always gets false here, so it fires on every null input.
            Assertions.assertTrueMsg(false, "不可为空");
            // If the assertion returns, the empty string replaces null, so blendModeFromName never
            // receives null.
            blendModeCode = "";
        }
        // The int from BlendProgram is returned unchanged; this method does no range check against
        // the ids that getBlendSource accepts.
        return BlendProgram.blendModeFromName(blendModeCode);
    }

}
