/*
 * Renders the pass store: one tab per tier from PassCatalog, the purchasable options for the
 * chosen tab, a gift-code redeemer and a purchase button pinned below the scroller. The "video"
 * tab lists top-ups priced by the minute, and every other tab lists passes priced by duration. The
 * tab index, the chosen SKU id and the gift-code field are kept with rememberSaveable, and the SKU
 * choice is keyed on the tab, so it resets whenever the tab changes. Prices show in THB or as a
 * USD estimate depending on currency and BuildConfig.PLAY_STORE_BUILD. Purchases, redemptions and
 * closing go back to the caller through the callbacks.
 */
package io.belvalio.taknet.ui.store

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.belvalio.taknet.BuildConfig
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.ScreenHeader
import io.belvalio.taknet.ui.components.SectionLabel
import io.belvalio.taknet.ui.components.Segmented
import io.belvalio.taknet.ui.components.TextAction

import java.util.Locale

/** Localised display name for a pass tier; unknown tiers read as squad. */
@Composable
fun tierName(tier: String): String = stringResource(
    when (tier) {
        "section" -> R.string.tier_section
        "squad" -> R.string.tier_squad
        "platoon" -> R.string.tier_platoon
        "company" -> R.string.tier_company
        "video" -> R.string.tier_video
        else -> R.string.tier_squad
    },
)

/** Fallback USD-per-THB rate. */
const val FALLBACK_USD_PER_THB = 0.0294

/**
 * Stateless toward the caller apart from UI choices: it passes out only a SKU id, a gift code or a
 * close request, and busy disables both action buttons while the caller works.
 */
@Composable
fun PassStoreScreen(
    currentTier: String,
    /** The tab to open on. Null = the visitor's current tier. */
    selectedTier: String?,
    /** "USD" shows USD prices; anything else shows THB. */
    currency: String,
    usdPerThb: Double,
    busy: Boolean,
    /** Optional banner title and text. */
    bannerTitle: String?,
    bannerText: String?,
    onPurchase: (String) -> Unit,
    onRedeemCode: (String) -> Unit,
    onClose: () -> Unit,
) {
    BackHandler(enabled = false, onBack = onClose)

    // Starts on the requested tier's tab, else the current tier's, else the first
    var selectedTab by rememberSaveable {
        // indexOf returns -1 for a tier not in tabs, which falls through to tab 0.
        mutableIntStateOf(PassCatalog.tabs.indexOf(selectedTier ?: currentTier).takeIf { it >= 0 } ?: 0)
    }
    val tier = PassCatalog.tabs[selectedTab]
    // Top-ups are not filtered by tier, while every other tab keeps only passes whose tier string
    // matches the tab exactly.
    val options = if (tier == "video")
        PassCatalog.topUps
    else
        PassCatalog.passes.filter { it.tier == tier }
    // Default to the third option, or the last one when fewer are offered; reset on tab change
    var selectedSkuId by rememberSaveable(selectedTab) {
        // Worked cases: five options pick index 2, two options pick index 1 (lastIndex), and no
        // options give lastIndex -1, which getOrNull turns into a null id, so nothing is selected.
        mutableStateOf(options.getOrNull(2.takeIf { options.size > 2 } ?: options.lastIndex)?.id)
    }
    // Resolved against the current options each time, so an id that is no longer listed yields
    // null and disables the pay button.
    val selected = options.firstOrNull { it.id == selectedSkuId }
    var showGiftCode by rememberSaveable { mutableStateOf(false) }
    var giftCode by rememberSaveable { mutableStateOf("") }
    val scroll = rememberScrollState()

    // The match is exact and case-sensitive, so "usd" shows THB.
    val isUsd = currency == "USD"

    // safeDrawingPadding keeps both the scroller and the footer clear of system bars and cutouts.
    Column(Modifier.fillMaxSize().background(TakNetColors.background).safeDrawingPadding()) {
        // weight(1f) gives the scroller only the height the footer leaves, so the footer stays on
        // screen however long the list grows.
        Column(
            Modifier.weight(1f).verticalScroll(scroll).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            ScreenHeader(stringResource(R.string.store_title), onClose)
            Banner(bannerTitle, bannerText)

            // USD prices are estimates; say so up front
            if (isUsd) {
                EstimateNotice(
                    stringResource(
                        if (BuildConfig.PLAY_STORE_BUILD) R.string.store_usd_estimate_play else R.string.store_usd_estimate_web,
                    ),
                )
            }

            // Labels follow PassCatalog.tabs order, so the index from onSelect is the same index
            // used to look up tier above.
            Segmented(
                options = PassCatalog.tabs.map { tierName(it) },
                selected = selectedTab,
                onSelect = { selectedTab = it },
            )

            // Members and devices come from the first option alone, and the other options in the
            // tier are not read for this line.
            val sample = options.first()
            Text(
                if (tier == "video") stringResource(R.string.store_video_body)
                else stringResource(R.string.store_entitlements, sample.members, sample.devices),
                color = TakNetColors.primaryText,
                fontSize = 15.sp,
            )

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                options.forEach { sku ->
                    SkuOption(
                        title = if (tier == "video") stringResource(R.string.store_minutes, sku.minutes) else durationLabel(sku.days),
                        subtitle = if (tier == "video") perMinute(sku, currency, usdPerThb)
                        else stringResource(R.string.store_includes_minutes, sku.minutes),
                        price = PassCatalog.price(sku.satang, currency, usdPerThb),
                        selected = sku.id == selectedSkuId,
                        onClick = { selectedSkuId = sku.id },
                    )
                }
            }
            Text(
                if (tier == "video") stringResource(R.string.store_minutes_stack)
                else stringResource(R.string.store_stacks),
                color = TakNetColors.secondaryText,
                fontSize = 13.sp,
            )

            SectionLabel(stringResource(R.string.gift_code))
            if (showGiftCode) {
                FormField(
                    value = giftCode,
                    onValueChange = { giftCode = it.uppercase().trim() },
                    label = stringResource(R.string.gift_code),
                )
                // Stays disabled until the code has a non-blank character, and it shares the busy
                // flag with the purchase button.
                PrimaryButton(
                    stringResource(R.string.redeem_code),
                    onClick = { onRedeemCode(giftCode) },
                    enabled = giftCode.isNotBlank(),
                    loading = busy,
                )
            } else {
                // Once revealed, the field stays open and is saved across recreation, since
                // nothing here sets showGiftCode back to false.
                TextAction(stringResource(R.string.have_gift_code), onClick = { showGiftCode = true })
            }
        }

        // The purchase button, pinned outside the scroller
        Column(
            Modifier.fillMaxWidth().background(TakNetColors.surface).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // With no selection the label falls back to the generic checkout text, and the click
            // does nothing.
            PrimaryButton(
                text = selected?.let { sku -> payLabel(sku, isUsd, usdPerThb) } ?: stringResource(R.string.checkout),
                onClick = { selected?.let { onPurchase(it.id) } },
                enabled = selected != null,
                loading = busy,
            )
            Text(
                stringResource(if (BuildConfig.PLAY_STORE_BUILD) R.string.store_pay_play else R.string.store_pay_web),
                color = TakNetColors.secondaryText,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }
}

/**
 * Only exactly 365 days reads as one year, and any other count, such as 30, uses the days string.
 */
@Composable
private fun durationLabel(days: Int) =
    if (days == 365) stringResource(R.string.store_one_year) else stringResource(R.string.store_days, days)

/** Label for the purchase button: THB, the USD estimate on Play, or both on the web. */
@Composable
private fun payLabel(sku: PassSku, isUsd: Boolean, usdPerThb: Double): String =
    if (!isUsd) {
        // THB is shown whenever currency is not USD, on both build types.
        stringResource(R.string.store_pay, PassCatalog.baht(sku.satang))
    } else if (BuildConfig.PLAY_STORE_BUILD) {
        // A Play build in USD shows only the estimate, and a web build in USD shows the baht price
        // next to it.
        stringResource(R.string.store_pay, PassCatalog.usdEstimate(sku.satang, usdPerThb))
    } else {
        stringResource(
            R.string.store_pay_with_estimate,
            PassCatalog.baht(sku.satang),
            PassCatalog.usdEstimate(sku.satang, usdPerThb),
        )
    }

/** Price per minute for a top-up, in THB or estimated USD. */
@Composable
private fun perMinute(sku: PassSku, currency: String, usdPerThb: Double): String {
    // Converts satang to baht per minute. For example, 15000 satang over 60 minutes gives 2.5
    // baht, shown as "2.50".
    val baht = sku.satang.toDouble() / sku.minutes / 100.0
    return if (currency == "USD") {
        // Scales by the rate, so 2.5 baht at 0.0294 becomes 0.0735, shown as "0.07". Locale.US
        // keeps a dot as the decimal mark on every device.
        stringResource(R.string.store_per_minute_usd, "%.2f".format(Locale.US, baht * usdPerThb))
    } else {
        stringResource(R.string.store_per_minute, "%.2f".format(Locale.US, baht))
    }
}

/** Notice with an amber edge, shown when prices are in USD. */
@Composable
private fun EstimateNotice(text: String) {
    // IntrinsicSize.Min makes the row as tall as its text, which gives the accent bar's
    // fillMaxHeight a bounded height to fill.
    Row(
        Modifier.fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(6.dp))
            .background(TakNetColors.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // A 3 dp amber bar that runs down the left edge.
        Box(Modifier.width(3.dp).fillMaxHeight().background(TakNetColors.amber))
        Text(
            text,
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp, vertical = 10.dp),
            color = TakNetColors.primaryText,
            fontSize = 13.sp,
        )
    }
}

/**
 * One selectable option row. It holds no state, and the caller decides which row is selected and
 * handles the click.
 */
@Composable
private fun SkuOption(
    title: String,
    subtitle: String,
    price: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(6.dp)
    // The clip comes before clickable so the touch ripple stays inside the rounded shape, and the
    // border turns amber for the selected row.
    Row(
        Modifier.fillMaxWidth().clip(shape).background(TakNetColors.surface)
            .border(
                1.dp,
                if (selected) TakNetColors.amber else TakNetColors.border,
                shape,
            ).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A radio-style marker: an outlined ring with an inner amber dot drawn only when the row
        // is selected.
        Box(
            Modifier.size(18.dp).clip(CircleShape)
                .border(2.dp, if (selected) TakNetColors.amber else TakNetColors.secondaryText, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(TakNetColors.amber))
            }
        }
        // weight(1f) lets the title and subtitle take the free width, which pushes the price to
        // the right edge.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text(title, color = TakNetColors.primaryText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = TakNetColors.secondaryText, fontSize = 13.sp)
        }
        // A monospaced font keeps the price digits lined up across rows, and the selected row's
        // price is tinted amber to match its border.
        Text(
            price,
            color = if (selected) TakNetColors.amber else TakNetColors.primaryText,
            fontSize = 16.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
