/*
 * The passes and video top-ups the store offers, with prices in satang (1/100 baht) and the
 * formatting of those prices in baht or as a USD estimate.
 */
package io.belvalio.taknet.ui.store

import java.util.Locale

/** One purchasable option; [id] is the sku sent to checkout. */
data class PassSku(
    val id: String,
    val tier: String,
    val days: Int,
    val minutes: Int,
    val satang: Long,
    val members: Int,
    val devices: Int,
)

object PassCatalog {
    /** Store tabs in display order; "video" holds the top-ups. */
    val tabs = listOf("section", "platoon", "company", "video")

    val passes = listOf(
        PassSku("section_3d", "section", 3, 60, 9_900, 8, 4),
        PassSku("section_7d", "section", 7, 120, 19_900, 8, 4),
        PassSku("section_30d", "section", 30, 400, 59_900, 8, 4),
        PassSku("section_365d", "section", 365, 4_000, 599_000, 8, 4),
        PassSku("platoon_7d", "platoon", 7, 240, 39_900, 30, 10),
        PassSku("platoon_30d", "platoon", 30, 800, 119_900, 30, 10),
        PassSku("platoon_365d", "platoon", 365, 8_000, 1_199_000, 30, 10),
        PassSku("company_30d", "company", 30, 1_500, 299_900, 120, 30),
        PassSku("company_365d", "company", 365, 15_000, 2_999_000, 120, 30),
    )

    val topUps = listOf(
        PassSku("topup_120m", "video", 0, 120, 9_900, 0, 0),
        PassSku("topup_400m", "video", 0, 400, 29_900, 0, 0),
        PassSku("topup_1500m", "video", 0, 1_500, 99_900, 0, 0),
    )

    fun baht(satang: Long): String = "฿" + String.format(Locale.US, "%,.0f", satang / 100.0)

    fun usdEstimate(satang: Long, usdPerThb: Double): String =
        "$" + String.format(Locale.US, "%,.2f", satang / 100.0 * usdPerThb)

    /** The price as shown in the chosen currency: "USD" gives the estimate, else baht. */
    fun price(satang: Long, currency: String, usdPerThb: Double): String =
        if (currency == "USD") usdEstimate(satang, usdPerThb) else baht(satang)
}
