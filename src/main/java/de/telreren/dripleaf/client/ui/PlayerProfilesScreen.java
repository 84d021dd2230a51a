/*
 * Draws a two-pane player lookup screen for the game client. A favourites sidebar sits on the
 * left, and the main panel shows either a grid of online players from the tab list or a detail
 * view of one fetched profile with its name history, capes and skins. Each frame recomputes the
 * panel geometry and stores the positions of the search bar, close button, settings button, update
 * banner and UUID row in fields, which the mouse handlers read back to hit-test clicks, so input
 * relies on at least one render having happened. Searches and player clicks go through
 * PlayerProfileCache, whose success callbacks switch the view to PROFILE, and goHome switches it
 * back. Remote avatars, capes and skins come from RemoteTextureLoader, with a per-screen map keyed
 * by URL as a fallback, and each view keeps its own scroll offset, clamped against a pixel height
 * built from the same layout numbers the renderers use.
 */
package de.telreren.dripleaf.client.ui;

import de.telreren.dripleaf.client.ScreenUtils;
import de.telreren.dripleaf.client.api.DripleafProfile;
import de.telreren.dripleaf.client.api.UpdateChecker;
import de.telreren.dripleaf.client.cache.PlayerProfileCache;
import de.telreren.dripleaf.client.config.ModConfig;
import de.telreren.dripleaf.client.favorites.FavoritesManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * Main screen.
 *
 * Views:
 *   HOME    - search bar + online players + favorites sidebar
 *   PROFILE - player profile detail view (opens on search or clicking a player)
 */
public class PlayerProfilesScreen extends Screen {

    private static final int RADIUS  = 14;

    /**
     * Inset applied on every side of the main panel; the title bar, search bar, content area and
     * scroll bar are all placed relative to it.
     */
    private static final int PANEL_PADDING  = 12;
    /**
     * Height of the search bar. The magnifier button is inset 4px top and bottom, so it is
     * SEARCH_H - 8 = 20px tall, and both drawSearchBar and mouseClicked rely on that.
     */
    private static final int SEARCH_H       = 28;

    // --- Scroll ---
    private static final int SCROLL_SPEED   = 12;
    /**
     * Width reserved at the right of the content area for the scroll bar; grid row widths subtract
     * it plus 4px so boxes never sit under the bar.
     */
    private static final int SCROLL_BAR_W   = 8;
    private static final int ROW_RIGHT_PAD  = 12;

    // What the user sees
    private enum View { HOME, PROFILE }

    // State
    private View   currentView      = View.HOME;
    /**
     * Text of the search field. Typing and pasting cap it at 36 characters, and while liveFilter
     * is on it also filters the online player grid.
     */
    private String searchText       = "";
    /**
     * While true, keyPressed consumes every key and charTyped appends to searchText. A click
     * inside the bar sets it; any click elsewhere or Escape clears it.
     */
    private boolean searchActive    = false;
    /**
     * Incremented once per rendered frame. The cursor "|" shows while (timer / 20) is even, so it
     * is 20 frames on and 20 off, which makes the blink rate depend on frame rate.
     */
    private int    searchCursorTimer = 0;
    /**
     * Message drawn under the search bar. drawSearchBar clears it lazily on the first frame more
     * than 3000 ms after searchErrorTime.
     */
    private String searchError      = null;
    private long   searchErrorTime  = 0;
    /**
     * Set while a triggerSearch fetch is pending, so a second Enter or button press is ignored.
     * Both the success and the error callback reset it.
     */
    private boolean isSearching     = false;

    // Home view state
    private int     homeScrollOffset    = 0;
    /**
     * Set by a press in the scroll bar column and cleared by any mouse release; mouseDragged only
     * moves the thumb while it is set.
     */
    private boolean draggingScroll      = false; // true while dragging the scrollbar
    /**
     * Top Y of the UUID row from the last profile render, or -1 when that row was outside the
     * visible content. The copy click is only accepted when this is not -1.
     */
    private int     uuidBoxY            = -1;
    
    /**
     * Time of the last UUID copy; for 2000 ms after it the tag reads "Copied!" in green instead of
     * "Copy".
     */
    private long   uuidCopiedTime = 0;

    // Profile view state
    private DripleafProfile currentProfile = null;
    /**
     * Pixels scrolled in the profile view. openProfileDirect and goHome reset it to 0, so every
     * profile opens at the top.
     */
    private int profileScrollOffset = 0;

    // Texture cache keyed by URL
    private final Map<String, RemoteTextureLoader.TextureData> textureCache = new HashMap<>();

    // Panel geometry
    private int panelX, panelY, panelW, panelH;
    /**
     * Inner content rectangle. contentX and contentW follow from the panel, while contentY and
     * contentH are set after the title bar and search bar are laid out.
     */
    private int contentX, contentY, contentW, contentH;
    private int searchBarX, searchBarY;
    private int sidebarX, sidebarY, sidebarW, sidebarH;
    
    // Drag state
    private int dragFavOriginalIndex = -1;
    /**
     * Mouse position at the press on a favourite. mouseDragged turns the press into a drag only
     * once the pointer is more than 4px away from here.
     */
    private double dragStartX, dragStartY;
    /**
     * Tells a click (release opens the profile) apart from a drag (release moves the favourite to
     * the drop slot).
     */
    private boolean isDraggingFav = false;

    // Default Steve skin texture
    private static final Identifier STEVE_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    // Hover states
    private boolean hoverSearch    = false;
    /**
     * Hover flags refreshed every frame by drawSearchBar from the current mouse position.
     */
    private boolean hoverSearchBtn = false;

    // Close button on title bar
    private int closeBtnX = -1;
    /**
     * Position of the close button as last drawn. closeBtnX starts at -1, so mouseClicked cannot
     * hit it before the first render.
     */
    private int closeBtnY = -1;
    /**
     * Side length of the square close button; the back button is placed CLOSE_BTN_SIZE + 4 px to
     * its right.
     */
    private static final int CLOSE_BTN_SIZE = 16;

    /**
     * Set by Ctrl+A when the field has text. While set, the next typed character, paste or
     * Backspace replaces the whole text instead of editing the end, and the cursor is replaced by
     * a highlight.
     */
    private boolean searchAllSelected = false;

    // last search text to detect changes
    private String lastSearchText = "";

    // settings button
    private int settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH;

    // Update-available banner hit area (set during drawTitleBar, HOME view only)
    private int updateBannerX = -1, updateBannerY = -1, updateBannerW = 0;
    /**
     * Height of the update banner's click box. It starts at the triangle's top (title y + 6) and
     * covers both the 10px triangle and the text row.
     */
    private static final int UPDATE_BANNER_H = 16;

    // Preloaded skin texture for the currently open profile
    private RemoteTextureLoader.TextureData currentSkinTexture = null;

    // Online player names from the tab list, sorted
    private List<String> onlinePlayerNames = new ArrayList<>();

    /**
     * The title component is empty; drawTitleBar paints the title text itself.
     */
    public PlayerProfilesScreen() {
        super(Component.empty());
    }

    // Lifecycle
    @Override
    public void init() {
        // First-run consent gate
        if (ModConfig.get().backgroundScan == null) {
            // When no consent choice has been stored yet (null), the consent screen is shown with
            // this screen passed to it, and init returns before loading favourites or the online
            // list.
            ScreenUtils.setScreen(Minecraft.getInstance(), new ConsentScreen(this));
            return;
        }
        // init runs on every open and resize, so favourites are ensured, the update check is
        // requested and the online list is rebuilt each time.
        FavoritesManager.ensureLoaded();
        UpdateChecker.checkOnce();
        refreshOnlinePlayers();
        // A profile left open across a re-init gets its skin texture requested again, so the
        // preview panel fills in.
        if (currentProfile != null) {
            loadSkinTexture(currentProfile);
        }
    }

    /** Rebuilds the full sorted player name list from the current tablist. */
    private void refreshOnlinePlayers() {
        // Cleared first, so stale names vanish even when no connection is present.
        onlinePlayerNames.clear();
        Minecraft mc = Minecraft.getInstance();
        // Outside a server connection the list stays empty, and the home view then shows the "No
        // players online" message.
        if (mc == null || mc.getConnection() == null) return;
            for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().name();
                // Only names of 1 to 16 letters, digits or underscores are kept; entries with
                // other characters, or longer ones, are left out of the grid and out of the
                // sidebar online check.
                if (name != null && name.matches("^[A-Za-z0-9_]{1,16}$")) onlinePlayerNames.add(name);
            }
        // Case-insensitive order, so lower-case names are not pushed after all capitalised ones.
        onlinePlayerNames.sort(String.CASE_INSENSITIVE_ORDER);
    }

    private List<String> getFilteredOnlinePlayers() {
        // Returns the shared field itself, not a copy, when filtering is off or the field is
        // empty; callers only read from it.
        if (!ModConfig.get().liveFilter || searchText.isEmpty()) return onlinePlayerNames;
        // Case-insensitive substring match, so the filter "ex" keeps both "Alex" and "EXE_1".
        String filter = searchText.toLowerCase();
        List<String> result = new ArrayList<>();
        for (String name : onlinePlayerNames) {
            if (name.toLowerCase().contains(filter)) result.add(name);
        }
        return result;
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }

    // Rendering
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Everything below is recomputed each frame, so a resize needs no extra handling.
        UITheme.current().drawScreenBg(ctx, this.width, this.height);

        // dimensions
        int margin = Math.max(10, Math.min(20, this.width / 30));
        int availableW = this.width - (2 * margin);
        // Sidebar takes a fifth of the available width within 100..180. With width 854: availableW
        // = 814 and sidebarW = min(180, 162) = 162.
        sidebarW = Math.max(100, Math.min(180, availableW / 5));
        // Combined width is 85% of the screen, at least sidebar + 200 and at most the available
        // width. For 854: min(814, max(362, 725)) = 725, so panelW = 725 - 162 - 10 = 553.
        int totalW = Math.min(availableW, Math.max(sidebarW + 200, (int)(this.width * 0.85)));
        panelW = Math.max(200, totalW - sidebarW - 10);
        // Both sizes are floored at 200, so on very small windows the panel can extend past the
        // screen edges.
        panelH = Math.max(200, this.height - 2 * margin);
        
        // Centres the sidebar, the 10px gap and the panel as one block; panelX follows from
        // sidebarX.
        sidebarX = (this.width - totalW) / 2;
        sidebarY = (this.height - panelH) / 2;
        sidebarH = panelH;
        panelX = sidebarX + sidebarW + 10;
        panelY = (this.height - panelH) / 2;
        contentX = panelX + PANEL_PADDING;
        contentW = panelW - 2 * PANEL_PADDING;

        UITheme.current().drawPanel(ctx, panelX, panelY, panelW, panelH);
        renderSidebar(ctx, mouseX, mouseY);

        int y = panelY + PANEL_PADDING;
        drawTitleBar(ctx, y, mouseX, mouseY);
        // The title bar row takes 22px, the 16px buttons plus a gap, and mouseClicked assumes the
        // same titleY.
        y += 22;

        searchBarX = contentX;
        searchBarY = y;
        drawSearchBar(ctx, searchBarX, searchBarY, mouseX, mouseY);
        y += SEARCH_H + 8;

        contentY = y;
        // The content area runs from below the search bar down to the bottom padding of the panel.
        contentH = (panelY + panelH - PANEL_PADDING) - y;

        // Any change to the search text resets the home scroll, so a shorter filtered list cannot
        // be left scrolled past its end.
        if (!searchText.equals(lastSearchText)) {
            homeScrollOffset = 0;
            lastSearchText = searchText;
        }

        // Scroll ----
        ctx.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);

        if (currentView == View.HOME) {
            renderHomeView(ctx, mouseX, mouseY);
        } else {
            renderProfileView(ctx, mouseX, mouseY);
        }

        ctx.disableScissor();

        if (currentView == View.HOME) {
            // Home content height: 56px per row (48px box + 8px spacing), with the header counted
            // as one row, plus 10px. The same formula appears in the mouse handlers.
            int totalPx = getTotalHomeRows() * 56 + 10;
            drawScrollBar(ctx, totalPx);
        } else {
            // The profile scroll bar uses the estimate from estimateProfileContentPx, not the
            // height actually drawn.
            if (currentProfile != null) {
                drawScrollBar(ctx, estimateProfileContentPx(currentProfile));
            }
        }

        searchCursorTimer++;
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    // Title bar
    private void drawTitleBar(GuiGraphicsExtractor ctx, int y, int mouseX, int mouseY) {
        // The close button sits at the left of the content area in both views; its position is
        // stored for mouseClicked.
        UITheme t = UITheme.current();
        closeBtnX = contentX;
        closeBtnY = y;
        boolean hoverClose = isHover(mouseX, mouseY, closeBtnX, closeBtnY, CLOSE_BTN_SIZE, CLOSE_BTN_SIZE);
        t.drawCloseButton(ctx, closeBtnX, closeBtnY, CLOSE_BTN_SIZE, CLOSE_BTN_SIZE, hoverClose);
        // Draw "×" centered in the button
        String crossLabel = "\u00d7"; // ×
        ctx.text(this.font, crossLabel,
                closeBtnX + (CLOSE_BTN_SIZE - this.font.width(crossLabel)) / 2, closeBtnY + 4,
                hoverClose ? 0xFFFF5555 : t.textMuted(), false);

        if (currentView == View.PROFILE && currentProfile != null) {
            int backX = contentX + CLOSE_BTN_SIZE + 4;
            // Back button is 40x16 at contentX + CLOSE_BTN_SIZE + 4. mouseClicked repeats these
            // numbers, so the two must change together.
            boolean hoverBack = isHover(mouseX, mouseY, backX, y, 40, 16);
            t.drawSmallButton(ctx, backX, y, 40, 16, hoverBack);
            int backColor = hoverBack ? t.accentHover() : t.accent();
            ctx.text(this.font, "< Back", backX + 5, y + 4, backColor, false);

            String title = currentProfile.name;
            int tw = this.font.width(title);
            ctx.text(this.font, title, contentX + (contentW - tw) / 2, y + 4, t.textPrimary(), false);

            // Star shows filled gold when the name is a favourite, and an outline otherwise;
            // clicking it in mouseClicked toggles the favourite.
            boolean fav = FavoritesManager.isFavorite(currentProfile.name);
            String favLabel = fav ? "\u2605" : "\u2606"; // ★ / ☆
            // The star sits at the panel's right padding; mouseClicked computes the same favX.
            int favX = panelX + panelW - PANEL_PADDING - 20;
            boolean hoverFavBtn = isHover(mouseX, mouseY, favX, y, 20, 16);
            int favColor = fav ? 0xFFFFD700 : (hoverFavBtn ? t.accentHover() : t.textSecondary());
            ctx.text(this.font, favLabel, favX + 2, y + 4, favColor, false);

            // Link button sits 22px left of the star and opens the player's web page on click.
            int linkX = favX - 22;
            boolean hoverLink = isHover(mouseX, mouseY, linkX, y, 20, 16);
            int linkColor = hoverLink ? t.accentHover() : t.textSecondary();
            t.drawSmallButton(ctx, linkX, y, 20, 16, hoverLink);
            // Nine rectangles draw an open box with a diagonal arrow pointing to its top-right
            // corner, fitted inside the 20x16 button.
            int ix = linkX + 4, iy = y + 3;
            LiquidGlassRenderer.fillRect(ctx, ix, iy+3, 7, 1, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix, iy+3, 1, 7, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix, iy+9, 7, 1, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+6, iy+5, 1, 5, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+5, iy, 7, 1, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+11, iy, 1, 6, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+4, iy+5, 2, 2, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+6, iy+3, 2, 2, linkColor);
            LiquidGlassRenderer.fillRect(ctx, ix+8, iy+1, 2, 2, linkColor);

        } else {
            // Home title is centred over the content width.
            String label = "dripleaf.net\u30FBPlayer Database";
            ctx.text(this.font, label, contentX + (contentW - this.font.width(label)) / 2, y + 4, t.textPrimary(), false);

            // Pixel-art warning triangle plus text; the whole banner is clickable
            if (UpdateChecker.isUpdateAvailable()) {
                String warnText = "Outdated mod version";
                int textW = this.font.width(warnText);
                // Banner width is the 18px triangle + 4px gap + the text width.
                int triW = 18, bannerW = triW + 4 + textW;
                int bx = contentX + contentW - bannerW;
                int by = y + 6;
                drawPixelWarningTriangle(ctx, bx, by);
                ctx.text(this.font, warnText, bx + triW + 4, y + 7, 0xFFFFCC00, false);
                this.updateBannerX = bx; this.updateBannerY = by; this.updateBannerW = bannerW;
            } else { this.updateBannerX = -1; }

        }
    }

    private void drawPixelWarningTriangle(GuiGraphicsExtractor ctx, int bx, int by) {
        // Five 2px-tall rows grow 4px wider per step, from 2 to 18 px, giving a 10px-tall
        // triangle; two dark blocks on top form the "!".
        int warnColor = 0xFFFFCC00, shadowColor = 0xFF1A1200;
        // Pixel-art triangle shape (18 wide x 10 tall, origin bx,by)
        LiquidGlassRenderer.fillRect(ctx, bx + 8, by,     2,  2, warnColor); // apex
        LiquidGlassRenderer.fillRect(ctx, bx + 6, by + 2, 6,  2, warnColor);
        LiquidGlassRenderer.fillRect(ctx, bx + 4, by + 4, 10, 2, warnColor);
        LiquidGlassRenderer.fillRect(ctx, bx + 2, by + 6, 14, 2, warnColor);
        LiquidGlassRenderer.fillRect(ctx, bx,     by + 8, 18, 2, warnColor); // base
        // "!" exclamation mark
        LiquidGlassRenderer.fillRect(ctx, bx + 8, by + 3, 2, 4, shadowColor);
        LiquidGlassRenderer.fillRect(ctx, bx + 8, by + 8, 2, 2, shadowColor); // dot
    }

    private void drawSearchBar(GuiGraphicsExtractor ctx, int x, int y, int mouseX, int mouseY) {
        UITheme t = UITheme.current();
        // Hover covers the whole bar; the theme uses it together with searchActive for the bar's
        // look.
        this.hoverSearch = isHover(mouseX, mouseY, x, y, contentW, SEARCH_H);
        t.drawSearchBar(ctx, x, y, contentW, SEARCH_H, searchActive, hoverSearch);

        // magnifying glass button on the right
        int btnW = 24;
        // Magnifier button is 24px wide, 4px from the right edge; mouseClicked recomputes btnX
        // with the same formula.
        int btnX = x + contentW - btnW - 4;
        this.hoverSearchBtn = isHover(mouseX, mouseY, btnX, y + 4, btnW, SEARCH_H - 8);
        t.drawSearchButton(ctx, btnX, y + 4, btnW, SEARCH_H - 8, hoverSearchBtn);
        // Search icon - lens outline + handle, sized to fit within the btnW x 20 button
        int btnColor = hoverSearchBtn ? t.accentHover() : t.accent();
        int cx = btnX + btnW / 2;
        // Vertical centre of the 20px button that starts at y + 4.
        int cy = y + 4 + 10; // vertical centre of the 20px button
        // Lens: 7x7 rounded outline
        LiquidGlassRenderer.drawRoundRectBorder(ctx, cx - 4, cy - 4, 7, 7, 3, btnColor);
        // Handle: two squares towards the lower right
        LiquidGlassRenderer.fillRect(ctx, cx + 2, cy + 2, 2, 2, btnColor);
        LiquidGlassRenderer.fillRect(ctx, cx + 3, cy + 3, 3, 3, btnColor);

        // Search string display
        String display = (searchText.isEmpty() && !searchActive) ? "Search player\u2026" : searchText;
        int displayColor = (searchText.isEmpty() && !searchActive) ? t.textMuted() : t.textPrimary();

        // Select-all highlight spans the text width plus 2px, starting 1px left of the text; no
        // cursor is drawn while text is selected.
        if (searchAllSelected && !searchText.isEmpty()) {
            int selW = this.font.width(searchText);
            ctx.fill(x + 9, y + 5, x + 10 + selW + 1, y + 5 + 10, 0x664488FF);
        } else if (searchActive && (searchCursorTimer / 20) % 2 == 0) {
            display += "|";
        }
        ctx.text(this.font, display, x + 10, y + 9, displayColor, false);

        // Error message below search bar
        if (searchError != null) {
            // Errors expire lazily: the first frame more than 3 s after searchErrorTime clears the
            // field instead of drawing it.
            if (System.currentTimeMillis() - searchErrorTime > 3000) { searchError = null; }
            else { ctx.text(this.font, searchError, x + 3, y + SEARCH_H + 1, t.redTint(), false); }
        }
    }

    private void renderSidebar(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        UITheme t = UITheme.current();
        t.drawPanel(ctx, sidebarX, sidebarY, sidebarW, sidebarH);
        
        ctx.text(this.font, "Favorites", sidebarX + 16, sidebarY + 16, t.textPrimary(), false);
        t.drawSectionDivider(ctx, sidebarX + 12, sidebarY + 30, sidebarW - 24);
        
        // Settings button is pinned 8px above the sidebar bottom; its geometry is stored for the
        // click check.
        settingsBtnW = sidebarW - 16;
        settingsBtnH = 20;
        settingsBtnX = sidebarX + 8;
        settingsBtnY = sidebarY + sidebarH - settingsBtnH - 8;
        
        boolean hoverSettings = isHover(mouseX, mouseY, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH);
        // faint divider above settings button
        t.drawSectionDivider(ctx, sidebarX + 12, settingsBtnY - 6, sidebarW - 24);
        t.drawButton(ctx, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH, hoverSettings);
        String settingsLabel = "Settings";
        ctx.text(this.font, settingsLabel, settingsBtnX + (settingsBtnW - this.font.width(settingsLabel)) / 2, settingsBtnY + (settingsBtnH - 8) / 2, hoverSettings ? t.accentHover() : t.textSecondary(), false);

        // Favourites are drawn in stored order, 32px rows with a 2px gap starting 36px below the
        // sidebar top. mouseClicked and mouseReleased map Y back to an index with the same 34px
        // step.
        List<String> favs = FavoritesManager.getAsList();
        int itemH = 32;
        int y = sidebarY + 36;

        for (int i = 0; i < favs.size(); i++) {
            String name = favs.get(i);
            // While a drag is active, the original slot is left blank but keeps its space, so the
            // other rows do not jump.
            if (i == dragFavOriginalIndex && isDraggingFav) {
                y += itemH + 2;
                continue;
            }
            drawSidebarItem(ctx, mouseX, mouseY, sidebarX + 8, y, sidebarW - 16, itemH, name, i);
            y += itemH + 2;
        }
        
        // The dragged entry follows the mouse, centred on it vertically. Index -1 tells
        // drawSidebarItem to turn off hover and use the dragged background.
        if (dragFavOriginalIndex != -1 && isDraggingFav && dragFavOriginalIndex < favs.size()) {
            String dragName = favs.get(dragFavOriginalIndex);
            int proxyY = mouseY - (itemH / 2);
            drawSidebarItem(ctx, mouseX, mouseY, sidebarX + 8, proxyY, sidebarW - 16, itemH, dragName, -1);
        }
    }

    private void drawSidebarItem(GuiGraphicsExtractor ctx, int mx, int my, int x, int y, int w, int h, String name, int index) {
        // Hover is off for the drag proxy (index -1) so it does not light up under the cursor it
        // follows.
        boolean hover = (index != -1) && isHover(mx, my, x, y, w, h);
        UITheme.current().drawItemBg(ctx, x, y, w, h, hover, index == -1);

        // Favourites are stored lower-cased, while the tab list keeps the names as written.
        boolean online = onlinePlayerNames.stream().anyMatch(name::equalsIgnoreCase);

        int avSize = 16;
        int avX = x + 6;
        int avY = y + (h - avSize) / 2;

        // The avatar URL holds the name and pixel size, so the 16px sidebar head and the 24px grid
        // head of the same player are separate cache entries.
        String url = "https://mc-heads.net/avatar/" + name + "/" + avSize;
        // getOrLoad may return null while loading. The callback stores the finished texture in
        // textureCache, which the next line reads as a fallback.
        RemoteTextureLoader.TextureData headData = RemoteTextureLoader.getOrLoad(url, texture -> textureCache.put(url, texture));
        if (headData == null) headData = textureCache.get(url);

        if (headData != null) {
            LiquidGlassRenderer.drawTexture(ctx, headData.id(), avX, avY, avSize, avSize);
        } else {
            // Fallback avatar is a blue rounded square with the upper-cased first letter. The
            // empty check avoids charAt(0) on an empty name.
            LiquidGlassRenderer.fillRoundRect(ctx, avX, avY, avSize, avSize, 2, 0xFF2A6EAA);
            if (!name.isEmpty()) {
                ctx.text(this.font, String.valueOf(Character.toUpperCase(name.charAt(0))), avX + 4, avY + 4, 0xFFFFFFFF, false);
            }
        }

        // Name is trimmed by pixel width to leave room for the avatar, padding and online dot.
        ctx.text(this.font, fitText(name, w - avSize - 22), avX + avSize + 6, y + (h - 8) / 2, UITheme.current().textPrimary(), false);
        if (online) {
            UITheme.current().drawOnlineDot(ctx, x + w - 10, y + (h - 4) / 2, 4);
        }
    }

    // Home view
    private void renderHomeView(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // Rows start above contentY by the scroll offset; rows outside the area are skipped but
        // still advance y.
        int y = contentY - homeScrollOffset;
        int spacing = 8;
        int rowW = contentW - SCROLL_BAR_W - 4;
        // One column per 140px, clamped to 2..4. Example: rowW = 525 gives 3 columns and boxW =
        // (525 - 16) / 3 = 169.
        int cols = Math.max(2, Math.min(4, rowW / 140));
        int boxW = (rowW - (spacing * (cols - 1))) / cols;
        int boxH = 48;

        List<String> online = getFilteredOnlinePlayers();
        int onlineTotal = onlinePlayerNames.size();
        if (!online.isEmpty()) {
            // With a filter the header shows "matches / total", otherwise just the total.
            String header = searchText.isEmpty()
                ? "Online Players (" + onlineTotal + ")"
                : "Online Players (" + online.size() + " / " + onlineTotal + ")";
            y = drawSectionHeader(ctx, y, header);
            for (int i = 0; i < online.size(); i++) {
                int col = i % cols;
                int bx = contentX + col * (boxW + spacing);
                // Only boxes overlapping the visible area are drawn, while the layout position
                // keeps advancing.
                if (y + boxH > contentY && y < contentY + contentH) {
                    // mouseY >= contentY keeps hidden parts of a box, clipped above the area, from
                    // showing hover.
                    boolean hover = isHover(mouseX, mouseY, bx, y, boxW, boxH) && mouseY >= contentY;
                    drawPlayerBox(ctx, bx, y, boxW, boxH, online.get(i), true, hover, false);
                }
                // y moves down only after the last column or the last player, so a partial final
                // row still advances once.
                if (col == cols - 1 || i == online.size() - 1) {
                    y += boxH + spacing;
                }
            }
            y += 8;
        }

        // This message is drawn at a fixed spot and does not scroll with the content.
        if (online.isEmpty()) {
            String msg = onlinePlayerNames.isEmpty()
                    ? "No players online. Use the search to find a player."
                    : "No online players matching \u201c" + searchText + "\u201d.";
            ctx.text(this.font, msg, contentX + 4, contentY + 20, UITheme.current().textMuted(), false);
        }
    }

    /**
     * Header is drawn only when its top is inside the area, but it always takes 22px, which is
     * what mouseClicked adds before the first row.
     */
    private int drawSectionHeader(GuiGraphicsExtractor ctx, int y, String label) {
        if (y >= contentY && y < contentY + contentH) {
            ctx.text(this.font, label, contentX + 2, y + 4, UITheme.current().textSecondary(), false);
            UITheme.current().drawSectionDivider(ctx, contentX, y + 15, contentW - SCROLL_BAR_W - 4);
        }
        return y + 22;
    }

    private void drawPlayerBox(GuiGraphicsExtractor ctx, int x, int y, int w, int h, String name, boolean isOnline, boolean hover, boolean isFav) {
        UITheme t = UITheme.current();
        t.drawPlayerBoxBg(ctx, x, y, w, h, hover);

        int avSize = 24;
        int avX = x + 8;
        int avY = y + (h - avSize) / 2;

        String url = "https://mc-heads.net/avatar/" + name + "/" + avSize;
        RemoteTextureLoader.TextureData headData = RemoteTextureLoader.getOrLoad(url, texture -> textureCache.put(url, texture));
        
        if (headData == null) headData = textureCache.get(url);

        if (headData != null) {
            LiquidGlassRenderer.drawTexture(ctx, headData.id(), avX, avY, avSize, avSize);
        } else {
            LiquidGlassRenderer.fillRoundRect(ctx, avX, avY, avSize, avSize, 4, 0xFF2A6EAA);
            if (!name.isEmpty()) ctx.text(this.font, String.valueOf(Character.toUpperCase(name.charAt(0))), avX + 9, avY + 8, 0xFFFFFFFF, false);
        }

        int textX = avX + avSize + 6;
        // Text width leaves 18px at the right for the online dot.
        int availTextW = w - (textX - x) - 18;
        ctx.text(this.font, fitText(name, availTextW), textX, y + (h - 8) / 2, t.textPrimary(), false);

        if (isOnline) {
            t.drawOnlineDot(ctx, x + w - 10, y + h - 10, 6);
        }

        // Favorite star marker
        if (isFav) {
            ctx.text(this.font, "\u2605", x + w - 14, y + 4, 0xFFFFD700, false);
        }
    }

    // Helper for scroll math
    private int getHomeCols() {
        int rowW = contentW - SCROLL_BAR_W - 4;
        return Math.max(2, Math.min(4, rowW / 140));
    }

    /**
     * Rows are ceil(players / cols) plus one for the header. Example: 10 players in 3 columns
     * gives 4 + 1 = 5 rows, and the callers turn that into 5 * 56 + 10 = 290 px.
     */
    private int getTotalHomeRows() {
        int rows = 0;
        int cols = getHomeCols();
        List<String> filtered = getFilteredOnlinePlayers();
        if (!filtered.isEmpty()) {
            rows += (int) Math.ceil((double) filtered.size() / cols) + 1; // +1 for header
        }
        return rows;
    }

    // Profile view
    private void renderProfileView(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // Without a profile nothing is drawn; the scroll bar is also skipped for a null profile.
        if (currentProfile == null) return;
        renderProfileSection(ctx, contentY - profileScrollOffset, currentProfile);
    }

    /**
     * Walks a y cursor through UUID, name history, skin preview, capes and skins. Each line is
     * drawn only when its top is inside the content area, and y advances either way, so the layout
     * stays fixed while scrolling. The final y is returned.
     */
    private int renderProfileSection(GuiGraphicsExtractor ctx, int topY, DripleafProfile p) {
        int lineH  = 14;
        int padLeft = contentX + 4;
        UITheme t = UITheme.current();
        int y = topY;

        // skin preview in top-right corner
        int previewW  = 56;
        int previewH  = 96;
        // Preview sits at the right edge, left of the scroll bar, 10px below the section top.
        int previewX  = contentX + contentW - previewW - SCROLL_BAR_W - 8;
        int previewBaseY = topY + 10;

        // Only render if it's anywhere near the visible content area
        if (previewBaseY + previewH + 18 > contentY && previewBaseY - 4 < contentY + contentH) {
            drawSkinPreviewPanel(ctx, previewX, previewBaseY, previewW, previewH);
        }

        if (y >= contentY && y < contentY + contentH) {
            ctx.text(this.font, "UUID", padLeft, y + 1, t.textSecondary(), false);
            ctx.text(this.font, p.uuid, padLeft + 35, y + 1, t.textPrimary(), false);
            
            // Copy tag goes right after the UUID text. The click area in mouseClicked is a fixed
            // 300x14 box from the row's left edge, not the tag's own bounds.
            int btnX = padLeft + 35 + this.font.width(p.uuid) + 4;
            boolean justCopied = System.currentTimeMillis() - uuidCopiedTime < 2000;
            String copyLabel = justCopied ? "Copied!" : "Copy";
            int copyColor = justCopied ? t.greenTint() : t.accent();
            t.drawTag(ctx, font, btnX, y, copyLabel, copyColor);
            
            // Remembers where the UUID row was drawn so mouseClicked can hit-test it.
            uuidBoxY = y;
        } else {
            uuidBoxY = -1;
        }
        y += 18;

        if (y >= contentY && y < contentY + contentH) {
            ctx.text(this.font, "Name History", padLeft, y + 1, t.textSecondary(), false);
        }
        y += lineH;

        // Names are sorted newest first by comparing found_at strings, which matches time order
        // for ISO timestamps of one format; null counts as "" and sorts last.
        if (p.nameHistory != null && !p.nameHistory.isEmpty()) {
            List<DripleafProfile.NameHistoryEntry> sorted = new ArrayList<>(p.nameHistory);
            sorted.sort((a, b) -> {
                String da = a.found_at != null ? a.found_at : "";
                String db = b.found_at != null ? b.found_at : "";
                return db.compareTo(da);
            });

            for (DripleafProfile.NameHistoryEntry nh : sorted) {
                if (y >= contentY && y < contentY + contentH) {
                    String dateLabel;
                    if (nh.found_at != null && nh.found_at.startsWith("2025-01-01T00:00:00")) {
                        dateLabel = "First recorded";
                    } else {
                        dateLabel = formatDate(nh.found_at, true);
                    }
                    // Each entry shows the name, an arrow, and either a fixed label or the
                    // formatted timestamp with time.
                    String line = "  " + nh.name + "  \u2192  " + dateLabel;
                    ctx.text(this.font, line, padLeft, y + 1, t.textPrimary(), false);
                }
                y += lineH;
            }
        } else {
            if (y >= contentY && y < contentY + contentH) {
                ctx.text(this.font, "  No name history available.", padLeft, y + 1, t.textMuted(), false);
            }
            y += lineH;
        }

        y += 4;
        List<DripleafProfile.SkinEntry> sortedSkins = getSortedSkins(p);

        // Preload skin texture if we haven't yet
        if (!sortedSkins.isEmpty() && currentSkinTexture == null) {
            loadSkinTexture(p);
        }

        // The sections below always start past the skin preview panel.
        y = Math.max(y, previewBaseY + previewH + 24);

        // Capes section
        if (p.capeHistory != null && p.capeHistory.capes != null && !p.capeHistory.capes.isEmpty()) {
            if (y >= contentY && y < contentY + contentH)
                ctx.text(this.font, "Capes (" + p.capeHistory.totalCapes + ")", padLeft, y + 1, t.textSecondary(), false);
            y += lineH + 2;

            int rowW = contentW - SCROLL_BAR_W - 4;
            // One cape column per 160px, clamped to 1..3.
            int cols = Math.max(1, Math.min(3, rowW / 160));
            int spacing = 6;
            int boxW = (rowW - (spacing * (cols - 1))) / cols;
            int boxH = 40;
            int capesSize = p.capeHistory.capes.size();

            for (int i = 0; i < capesSize; i++) {
                DripleafProfile.CapeEntry cape = p.capeHistory.capes.get(i);
                int col = i % cols;
                int boxX = padLeft + col * (boxW + spacing);
                
                // Draw only rows that start inside the visible area
                if (y >= contentY && y < contentY + contentH) {
                    t.drawHistoryItemBg(ctx, boxX, y, boxW, boxH, false);

                    // Render cape image
                    RemoteTextureLoader.TextureData capeData = null;
                    // texture_url is preferred over image_url. Relative values are made absolute:
                    // a leading "/" gets the site host, and a bare name gets the cape image path
                    // with ".png" added when missing.
                    String capeImgUrl = (cape.texture_url != null && !cape.texture_url.isBlank()) ? cape.texture_url : cape.image_url;
                    
                    if (capeImgUrl != null && !capeImgUrl.startsWith("http")) {
                        if (capeImgUrl.startsWith("/")) capeImgUrl = "https://dripleaf.net" + capeImgUrl;
                        else capeImgUrl = "https://dripleaf.net/img/cape/" + capeImgUrl + (capeImgUrl.endsWith(".png") ? "" : ".png");
                    }

                    // Copied into a final local so the loader callback can capture it.
                    final String finalUrl = capeImgUrl;
                    capeData = (finalUrl != null) ? RemoteTextureLoader.getOrLoad(finalUrl, texture -> textureCache.put(finalUrl, texture)) : null;

                    if (capeData == null && finalUrl != null) capeData = textureCache.get(finalUrl);

                    if (capeData != null) {
                        int capeH = 36;
                        // A 64x32 texture is treated as a full cape layout, and only its 10x16
                        // region at (1,1) is drawn, at 22x36 (36 * 0.625 = 22.5, truncated),
                        // keeping the 10:16 shape.
                        if (capeData.width() == 64 && capeData.height() == 32) {
                            int capeW = (int)(capeH * 0.625f);
                            LiquidGlassRenderer.drawScaledTextureRegion(ctx, capeData.id(), boxX + 6, y + 2, capeW, capeH, 1.0f, 1.0f, 10, 16, 64, 32);
                        } else {
                            // Any other image is scaled to 36px tall with its own aspect ratio;
                            // Math.max(1, ...) keeps a zero height from dividing by zero.
                            int capeW = (int)(capeH * ((float)capeData.width() / Math.max(1, capeData.height())));
                            LiquidGlassRenderer.drawTexture(ctx, capeData.id(), boxX + 6, y + 2, capeW, capeH);
                        }
                    } else {
                        t.drawPlaceholderBox(ctx, boxX + 2, y + 2, 24, 36);
                    }

                    // Trimmed display_name when present, otherwise the raw name.
                    String capeDisplayName = cape.display_name != null ? cape.display_name.trim() : cape.name;
                    ctx.text(this.font, capeDisplayName, boxX + 42, y + 6, t.textPrimary(), false);
                    
                    // A preformatted date wins. The text is cut at the first comma or " - ", so
                    // formatDate's "dd.MM.yyyy - HH:mm" keeps only the date, and the result is
                    // then capped at 13 characters.
                    String dateStr = cape.formattedDate != null ? cape.formattedDate : formatDate(cape.detectedAt, false);
                    if (dateStr.contains(",")) dateStr = dateStr.substring(0, dateStr.indexOf(','));
                    if (dateStr.contains(" - ")) dateStr = dateStr.substring(0, dateStr.indexOf(" - "));
                    ctx.text(this.font, shorten(dateStr, 13), boxX + 42, y + 18, t.textMuted(), false);
                }

                if (col == cols - 1 || i == capesSize - 1) {
                    y += boxH + spacing;
                }
            }
            y += 4;
        } else if (p.capeHistory != null) {
            if (y >= contentY && y < contentY + contentH)
                ctx.text(this.font, "No capes found.", padLeft, y + 1, t.textMuted(), false);
            y += lineH + 4;
        }

        // Skin history section 
        if (!sortedSkins.isEmpty()) {
            if (y >= contentY && y < contentY + contentH)
                ctx.text(this.font, "Skin History (" + sortedSkins.size() + ")", padLeft, y + 1, t.textSecondary(), false);
            y += lineH + 2;

            int rowW = contentW - SCROLL_BAR_W - 4;
            // Skin boxes hold a tag and a date with time, so they get one column per 200px,
            // clamped to 1..3.
            int cols = Math.max(1, Math.min(3, rowW / 200));
            int spacing = 6;
            int boxW = (rowW - (spacing * (cols - 1))) / cols;
            int boxH = 40;
            int skinsSize = sortedSkins.size();

            for (int i = 0; i < skinsSize; i++) {
                DripleafProfile.SkinEntry skin = sortedSkins.get(i);
                int col = i % cols;
                int boxX = padLeft + col * (boxW + spacing);

                if (y >= contentY && y < contentY + contentH) {
                    // The first entry, the newest after sorting, gets the highlighted background
                    // and the "Current" tag.
                    t.drawHistoryItemBg(ctx, boxX, y, boxW, boxH, i == 0);

                    // The skin's texture URL is both the load key and the key in textureCache.
                    RemoteTextureLoader.TextureData skinData = RemoteTextureLoader.getOrLoad(skin.texture_url, texture -> textureCache.put(skin.texture_url, texture));
                    if (skinData == null) skinData = textureCache.get(skin.texture_url);
                    
                    if (skinData != null) drawSkinPreview(ctx, boxX + 2, y + 2, 36, 36, skinData);
                    else t.drawPlaceholderBox(ctx, boxX + 2, y + 2, 36, 36);

                    int textX = boxX + 42;
                    if (i == 0) {
                        // Tag width is the text width + 8; the date starts 4px after the tag.
                        int tagW = this.font.width("Current") + 8;
                        t.drawTag(ctx, font, textX, y + 6, "Current", t.accent());
                        textX += tagW + 4;
                    }

                    ctx.text(this.font, formatDate(skin.detected_at, true), textX, y + 8, t.textPrimary(), false);
                }

                if (col == cols - 1 || i == skinsSize - 1) {
                    y += boxH + spacing;
                }
            }
        } else {
            if (y >= contentY && y < contentY + contentH)
                ctx.text(this.font, "No skins found.", padLeft, y + 1, t.textMuted(), false);
            y += lineH;
        }

        return y;
    }

    private void drawSkinPreviewPanel(GuiGraphicsExtractor ctx, int previewX, int previewBaseY, int previewW, int previewH) {
        UITheme t = UITheme.current();
        // Background extends 4px around the preview and 18px below it for the model label.
        t.drawSkinPanelBg(ctx, previewX - 4, previewBaseY - 4, previewW + 8, previewH + 18);

        if (currentSkinTexture != null) {
            drawSkinPreview(ctx, previewX, previewBaseY, previewW, previewH);
        } else {
            ctx.text(this.font, "\u2026", previewX + previewW / 2 - 3, previewBaseY + previewH / 2 - 4, t.textMuted(), false);
        }

        // Model label below panel
        List<DripleafProfile.SkinEntry> skins = getSortedSkins(currentProfile);
        if (!skins.isEmpty()) {
            // Model label comes from the newest skin, matching the preloaded texture.
            String modelStr = skins.get(0).model;
            int mw = this.font.width(modelStr);
            ctx.text(this.font, modelStr, previewX + (previewW - mw) / 2, previewBaseY + previewH + 4, t.textMuted(), false);
        }
    }

    // Draws a skin preview using the current profile's skin texture.
    private void drawSkinPreview(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        // Draws nothing until loadSkinTexture has set currentSkinTexture.
        drawSkinPreview(ctx, x, y, w, h, currentSkinTexture);
    }
    
    // draws a static skin preview using a given texture.
    private void drawSkinPreview(GuiGraphicsExtractor ctx, int x, int y, int w, int h, RemoteTextureLoader.TextureData skinData) {
        // Layout: a head square of h/2 centred at the top, then arm, body and arm below it,
        // filling the head's width. Example w = 56, h = 96: hs = 48, availableW = 46, armW = 11,
        // bodyW = 24, bodyH = 36, so 11 + 1 + 24 + 1 + 11 = 48.
        if (skinData == null) return;

        int hs = h / 2;         // Head size (Square)
        int spacing = 1;        // Tiny gap between parts
        
        // Head width minus the gaps is split into arm, body, arm (arms a quarter each)
        int availableW = hs - (2 * spacing);
        int armW = availableW / 4;
        int bodyW = availableW - (2 * armW);
        
        int bodyH = (int)(h * 0.375); // Body/arm height (12/32 ratio)
        
        // A non-positive reported size falls back to 64, so the UV math always gets a positive
        // texture size.
        int texW = skinData.width() > 0 ? skinData.width() : 64;
        int texH = skinData.height() > 0 ? skinData.height() : 64;

        // Center the entire skin model
        int headX = x + (w / 2) - (hs / 2);

        // Draw Head: pixels (8, 8) on 64x64.
        LiquidGlassRenderer.drawScaledTextureRegion(ctx, skinData.id(), headX, y, hs, hs, 8f, 8f, 8, 8, texW, texH);

        // Start of body area
        int bodyY = y + hs + 1; // Small vertical gap

        // Right Arm: pixels (44, 20) on 64x64.
        int rArmX = headX;
        // Arms and body use 4x12 and 8x12 front regions, stretched to armW or bodyW by bodyH.
        LiquidGlassRenderer.drawScaledTextureRegion(ctx, skinData.id(), rArmX, bodyY, armW, bodyH, 44f, 20f, 4, 12, texW, texH);

        // Draw Body: pixels (20, 20) on 64x64.
        int torsoX = rArmX + armW + spacing;
        LiquidGlassRenderer.drawScaledTextureRegion(ctx, skinData.id(), torsoX, bodyY, bodyW, bodyH, 20f, 20f, 8, 12, texW, texH);

        // Left Arm: 64x64 textures use (36, 52); older 64x32 ones reuse the right arm.
        int lArmX = torsoX + bodyW + spacing;
        // 64x32 textures have no separate left-arm region, so the right arm region is drawn again
        // on the left.
        if (texH < 64) {
            LiquidGlassRenderer.drawScaledTextureRegion(ctx, skinData.id(), lArmX, bodyY, armW, bodyH, 44f, 20f, 4, 12, texW, texH);
        } else {
            LiquidGlassRenderer.drawScaledTextureRegion(ctx, skinData.id(), lArmX, bodyY, armW, bodyH, 36f, 52f, 4, 12, texW, texH);
        }
    }

    // Scroll bar
    private void drawScrollBar(GuiGraphicsExtractor ctx, int totalPx) {
        // No bar when the content fits; this also keeps the divisor totalPx - contentH positive
        // below.
        if (totalPx <= contentH) return;
        UITheme t = UITheme.current();
        int scrollOffset = currentView == View.HOME ? homeScrollOffset : profileScrollOffset;
        int trackH = contentH;
        // Thumb length is visible / total of the track, at least 20px. Example: contentH 200 and
        // total 400 give a 100px thumb.
        int thumbH = Math.max(20, (trackH * contentH) / totalPx);
        // Offset maps linearly onto the free track. With the example above and offset 100: (200 -
        // 100) * 100 / 200 = 50px below the track top.
        int thumbY = contentY + (trackH - thumbH) * scrollOffset / (totalPx - contentH);
        // Same X formula as the scroll bar hit test in mouseClicked.
        int scrollX = panelX + panelW - PANEL_PADDING - SCROLL_BAR_W + 2;
        t.drawScrollTrack(ctx, scrollX, contentY, SCROLL_BAR_W - 2, trackH);
        t.drawScrollThumb(ctx, scrollX, thumbY, SCROLL_BAR_W - 2, thumbH);
    }


    // estimateProfileContentPx (rough height estimate for scroll)
    private int estimateProfileContentPx(DripleafProfile p) {
        // Repeats renderProfileSection's spacing without drawing: 18 UUID, 14 header, 14 per name,
        // 4, a floor of 130, 46 per cape or skin row, plus 20. Example: 3 names, no cape history,
        // 4 skins in 2 columns gives 78, raised to 130, then 16 + 92, then + 20 = 258.
        if (p == null) return 0;
        int lineH = 14;
        int px = 0;
        // UUID row + name history header
        px += 18; // UUID row
        px += 14; // Name History header
        // Name history entries
        if (p.nameHistory != null && !p.nameHistory.isEmpty()) px += p.nameHistory.size() * lineH;
        else px += lineH; // "No name history"
        px += 4;
        // Capes section (starts after skin panel)
        int previewH = 96;
        // Same bound as the capes start in renderProfileSection: previewBaseY is topY + 10, plus 96px
        // panel and 24px gap, so sections below start at least 130px down.
        int previewBottom = 10 + previewH + 24; // topY offset + previewH + gap
        if (previewBottom > px) px = previewBottom; // push y past panel
        if (p.capeHistory != null && p.capeHistory.capes != null && !p.capeHistory.capes.isEmpty()) {
            px += lineH + 2; // Header
            int rowW = contentW - SCROLL_BAR_W - 4;
            int capeCols = Math.max(1, Math.min(3, rowW / 160));
            // Rows are rounded up, so 4 capes in 3 columns count as 2 rows, 92px.
            int capeRows = (int) Math.ceil((double) p.capeHistory.capes.size() / capeCols);
            px += capeRows * 46; // 40px item + 6px spacing
            px += 4;
        } else if (p.capeHistory != null) {
            px += lineH + 4;
        }
        // Skins section
        List<DripleafProfile.SkinEntry> skins = getSortedSkins(p);
        if (!skins.isEmpty()) {
            px += lineH + 2; // Header
            int rowW = contentW - SCROLL_BAR_W - 4;
            int skinCols = Math.max(1, Math.min(3, rowW / 200));
            int skinRows = (int) Math.ceil((double) skins.size() / skinCols);
            px += skinRows * 46; // 40px item + 6px spacing
        } else {
            px += lineH;
        }
        px += 20; // padding
        return px;
    }

    // Input handling
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean outside) {
        int mx = (int) click.x();
        int my = (int) click.y();
        // Favorite items are handled on mouseReleased to support dragging

        // Search bar click
        if (isHover(mx, my, searchBarX, searchBarY, contentW, SEARCH_H)) {
            // detect if magnifying glass clicked
            int btnW = 24;
            int btnX = searchBarX + contentW - btnW - 4;
            if (isHover(mx, my, btnX, searchBarY + 4, btnW, SEARCH_H - 8)) {
                triggerSearch();
                return true;
            }
            searchActive = true;
            return true;
        }
        // Every click outside the bar unfocuses it and drops the selection before the other
        // handlers run.
        searchActive = false;
        searchAllSelected = false;

        // Close button
        if (closeBtnX >= 0 && isHover(mx, my, closeBtnX, closeBtnY, CLOSE_BTN_SIZE, CLOSE_BTN_SIZE)) {
            this.onClose(); return true;
        }

        // Title bar elements (PROFILE view)
        if (currentView == View.PROFILE) {
            // Recomputes the title row Y exactly as extractRenderState passes it to drawTitleBar.
            int titleY = panelY + PANEL_PADDING;

            // Back button
            if (isHover(mx, my, contentX + CLOSE_BTN_SIZE + 4, titleY, 40, 16)) {
                goHome(); return true;
            }
            
            // Favorite star
            int favX = panelX + panelW - PANEL_PADDING - 20;
            if (isHover(mx, my, favX, titleY, 20, 16) && currentProfile != null) {
                FavoritesManager.toggle(currentProfile.name); return true;
            }

            // Link button
            int linkX = favX - 22;
            if (isHover(mx, my, linkX, titleY, 20, 16) && currentProfile != null) {
                // Failures to open the browser are ignored; the click is consumed either way.
                try { Util.getPlatform().openUri(new URI("https://dripleaf.net/player/" + currentProfile.uuid)); } catch (Exception ignored) {}
                return true;
            }

            // UUID Copy
            if (currentProfile != null && uuidBoxY != -1 && isHover(mx, my, contentX + 4, uuidBoxY, 300, 14)) {
                copyToClipboard(currentProfile.uuid); 
                uuidCopiedTime = System.currentTimeMillis();
                return true;
            }
        }

        // Scroll bar drag
        {
            // A press in the scroll bar column, within the content height, jumps the thumb centre
            // to the pointer and starts a drag.
            int scrollX = panelX + panelW - PANEL_PADDING - SCROLL_BAR_W + 2;
            if (mx >= scrollX && mx <= scrollX + SCROLL_BAR_W) {
                int totalPx = currentView == View.HOME
                        ? getTotalHomeRows() * 56 + 10
                        : estimateProfileContentPx(currentProfile);
                if (totalPx > contentH && my >= contentY && my <= contentY + contentH) {
                    draggingScroll = true;
                    updateScrollFromDrag(my, totalPx);
                    return true;
                }
            }
        }

        // Favorites Sidebar & Settings
        if (mx >= sidebarX && mx <= sidebarX + sidebarW) {
            // Opens the settings screen with this screen passed to it.
            if (isHover(mx, my, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH)) {
                ScreenUtils.setScreen(Minecraft.getInstance(), new SettingsScreen(this));
                return true;
            }
            
            int itemH = 32;
            // Row index from Y with the 34px step. Example: relY 70 gives 70 / 34 = index 2. The
            // press only records the drag start; opening or moving happens in mouseReleased.
            int relY = my - (sidebarY + 36);
            if (relY >= 0) {
                int index = relY / (itemH + 2);
                if (index >= 0 && index < FavoritesManager.getAsList().size()) {
                    this.dragFavOriginalIndex = index;
                    this.isDraggingFav = false;
                    this.dragStartX = mx;
                    this.dragStartY = my;
                    return true;
                }
            }
        }

        // Update-available banner
        if (currentView == View.HOME && updateBannerX >= 0
                && isHover(mx, my, updateBannerX, updateBannerY, updateBannerW, UPDATE_BANNER_H)) {
            // When performUpdate returns false, the download page is opened in the browser
            // instead.
            if (!UpdateChecker.performUpdate()) {
                try { Util.getPlatform().openUri(new URI("https://dripleaf.net/mod#download")); } catch (Exception ignored) {}
            }
            return true;
        }

        // HOME: player click
        if (currentView == View.HOME) {
            // Rebuilds the grid exactly as renderHomeView does, including the 22px header, and
            // opens the first box under the pointer; my >= contentY ignores boxes scrolled up
            // under the search bar.
            int y = contentY - homeScrollOffset;
            int spacing = 8;
            int rowW = contentW - SCROLL_BAR_W - 4;
            int cols = getHomeCols();
            int boxW = (rowW - (spacing * (cols - 1))) / cols;
            int boxH = 48;

            List<String> filteredOnline = getFilteredOnlinePlayers();
            if (!filteredOnline.isEmpty()) {
                y += 22;
                for (int i = 0; i < filteredOnline.size(); i++) {
                    int col = i % cols;
                    int bx = contentX + col * (boxW + spacing);
                    if (isHover(mx, my, bx, y, boxW, boxH) && my >= contentY) {
                        openProfile(filteredOnline.get(i)); return true;
                    }
                    if (col == cols - 1 || i == filteredOnline.size() - 1) {
                        y += boxH + spacing;
                    }
                }
            }
        }

        // Unhandled clicks fall through to the base screen.
        return super.mouseClicked(click, outside);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends a scroll bar drag.
        draggingScroll = false;
        if (dragFavOriginalIndex != -1) {
            // No movement past the 4px threshold counts as a click and opens that favourite's
            // profile.
            if (!isDraggingFav) {
                // Just a click
                List<String> favs = FavoritesManager.getAsList();
                if (dragFavOriginalIndex >= 0 && dragFavOriginalIndex < favs.size()) {
                    openProfile(favs.get(dragFavOriginalIndex));
                }
            } else {
                // Dropped item
                int itemH = 32;
                // Drop slot from the release Y with the same 34px rows, clamped into the list, so
                // dropping above the first row or below the last moves the entry to that end.
                int relY = (int)click.y() - (sidebarY + 36);
                int dropIndex = relY / (itemH + 2);
                dropIndex = Math.clamp(dropIndex, 0, FavoritesManager.getAsList().size() - 1);
                if (dropIndex != dragFavOriginalIndex) {
                    FavoritesManager.move(dragFavOriginalIndex, dropIndex);
                }
            }
            // Drag state is reset in both cases so the next press starts fresh.
            dragFavOriginalIndex = -1;
            isDraggingFav = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        // While a favourite is pressed, drags are consumed here; moving more than 4px from the
        // press point turns it into a reorder.
        if (dragFavOriginalIndex != -1) {
            double dist = Math.hypot(click.x() - dragStartX, click.y() - dragStartY);
            if (dist > 4) {
                isDraggingFav = true;
            }
            return true;
        }
        if (draggingScroll) {
            int totalPx = currentView == View.HOME
                    ? getTotalHomeRows() * 56 + 10
                    : estimateProfileContentPx(currentProfile);
            // Recomputes the content height each drag event, since the filter or profile may have
            // changed.
            if (totalPx > contentH) {
                updateScrollFromDrag((int) click.y(), totalPx);
                return true;
            }
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    /**
     * Inverse of drawScrollBar: centres the thumb on the pointer, clamps it to the track and
     * scales it back to an offset. Example: contentY 100, contentH 200, total 400, so thumbH 100;
     * mouseY 200 gives thumbY 150 and offset 50 * 200 / 100 = 100.
     */
    private void updateScrollFromDrag(int mouseY, int totalPx) {
        int trackH   = contentH;
        int thumbH   = Math.max(20, (trackH * contentH) / totalPx);
        int thumbY   = Math.clamp(mouseY - thumbH / 2, contentY, contentY + trackH - thumbH);
        int newOffset = (thumbY - contentY) * (totalPx - contentH) / (trackH - thumbH);
        if (currentView == View.HOME) homeScrollOffset  = newOffset;
        else                          profileScrollOffset = newOffset;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Wheel up (positive amount) gives a negative delta, moving toward the top; one notch is
        // 12px.
        int delta = (int)(-verticalAmount * SCROLL_SPEED);
        if (currentView == View.HOME) {
            int totalPx = getTotalHomeRows() * 56 + 10;
            int maxScroll = Math.max(0, totalPx - contentH);
            // Clamped to 0..content height minus visible height, so a list shorter than the area
            // cannot scroll.
            homeScrollOffset = Math.clamp(homeScrollOffset + delta, 0, maxScroll);
        } else {
            int totalPx = estimateProfileContentPx(currentProfile);
            int maxScroll = Math.max(0, totalPx - contentH);
            profileScrollOffset = Math.clamp(profileScrollOffset + delta, 0, maxScroll);
        }
        return true;
    }

    /**
     * Reads the physical state of either Ctrl key through GLFW for the window, instead of the
     * event's modifiers.
     */
    private static boolean hasControlDown() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getWindow() != null) {
            long handle = mc.getWindow().handle();
            return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                    || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int keyCode = input.key();
        boolean ctrl = hasControlDown();
        // While focused, every key is consumed by the final return, so Escape only unfocuses the
        // field and game bindings do not fire.
        if (searchActive) {
            if (ctrl && keyCode == GLFW.GLFW_KEY_A) { // Ctrl+A
                // Select-all only takes effect when there is text to select.
                searchAllSelected = !searchText.isEmpty(); return true;
            }
            if (ctrl && keyCode == GLFW.GLFW_KEY_V) { // Ctrl+V
                String text = Minecraft.getInstance().keyboardHandler.getClipboard();
                if (text != null && !text.isEmpty()) {
                    if (searchAllSelected) { searchText = ""; searchAllSelected = false; }
                    searchText += text;
                    // Pasted text is reduced to letters, digits, underscores and hyphens, the set
                    // triggerSearch accepts, then cut to 36 characters, the length of a hyphenated
                    // UUID.
                    searchText = searchText.replaceAll("[^A-Za-z0-9_\\-]", "");
                    if (searchText.length() > 36) searchText = searchText.substring(0, 36);
                    searchError = null;
                }
                return true;
            }
            if (ctrl && keyCode == GLFW.GLFW_KEY_C) { // Ctrl+C
                Minecraft.getInstance().keyboardHandler.setClipboard(searchText); return true;
            }
            if (ctrl && keyCode == GLFW.GLFW_KEY_X) { // Ctrl+X
                Minecraft.getInstance().keyboardHandler.setClipboard(searchText);
                searchText = ""; searchAllSelected = false; return true;
            }
            // Enter drops the selection and runs the same validation and fetch as the magnifier
            // button.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { searchAllSelected = false; triggerSearch(); return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // With select-all active, Backspace clears everything; otherwise it removes the
                // last character, and on empty text it does nothing.
                if (searchAllSelected) { searchText = ""; searchAllSelected = false; }
                else if (!searchText.isEmpty()) searchText = searchText.substring(0, searchText.length() - 1);
                searchError = null; return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { searchActive = false; searchAllSelected = false; return true; }
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        // With the field unfocused, the inventory key closes the screen like Escape.
        if (mc != null && mc.options.keyInventory.matches(input)) {
            this.onClose(); return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        if (searchActive) {
            // Only accept characters allowed in chat
            if (input.isAllowedChatCharacter()) {
                if (searchAllSelected) { searchText = ""; searchAllSelected = false; }
                if (searchText.length() < 36) { searchText += input.codepointAsString(); searchError = null; }
            }
            return true;
        }
        return super.charTyped(input);
    }

    private static boolean isPrintable(char c) {
        return c >= 32 && c != 127;
    }

    private void triggerSearch() {
        // Validation: empty text and anything not 1..36 letters, digits, underscores or hyphens
        // set an error with a fresh timestamp and return without fetching.
        String name = searchText.trim();
        if (name.isEmpty()) {
            searchError = "Please enter a player name or UUID.";
            searchErrorTime = System.currentTimeMillis();
            return;
        }
        if (!name.matches("^[A-Za-z0-9_\\-]{1,36}$")) {
            searchError = "Invalid player name or UUID.";
            searchErrorTime = System.currentTimeMillis();
            return;
        }
        // A search already in flight makes further triggers return silently.
        if (isSearching) return;
        isSearching = true;
        searchError = null;
        // On success the field is cleared and the profile opened; on failure the error text is
        // shown for 3 s.
        PlayerProfileCache.fetchAndCache(name, profile -> {
            isSearching = false;
            searchText  = "";
            openProfileDirect(profile);
        }, err -> {
            isSearching = false;
            searchError = err;
            searchErrorTime = System.currentTimeMillis();
        });
    }

    private void openProfile(String name) {
        // Used for grid and favourite clicks. It has no in-flight guard and keeps the search text.
        PlayerProfileCache.fetchAndCache(name, this::openProfileDirect, err -> {
            searchError = err;
            searchErrorTime = System.currentTimeMillis();
        });
    }

    private void openProfileDirect(DripleafProfile profile) {
        currentProfile     = profile;
        currentView        = View.PROFILE;
        profileScrollOffset = 0;
        // The previous skin is dropped before the new one is requested, so an old preview never
        // shows under the new profile.
        currentSkinTexture = null;
        searchError        = null;
        loadSkinTexture(profile);
    }

    private void goHome() {
        currentView        = View.HOME;
        currentProfile     = null;
        profileScrollOffset = 0;
        currentSkinTexture = null;
        searchError        = null;
        // Returning home rebuilds the online list, since players may have joined or left.
        refreshOnlinePlayers();
    }

    private void loadSkinTexture(DripleafProfile profile) {
        // Uses the newest skin by the same ordering as the skin history.
        List<DripleafProfile.SkinEntry> skins = getSortedSkins(profile);
        if (!skins.isEmpty()) {
            String url = skins.get(0).texture_url;
            // The callback sets the field when the load finishes, unless another profile has been
            // opened by then; if the texture is already cached it is used right away.
            RemoteTextureLoader.TextureData cached = RemoteTextureLoader.getOrLoad(url, texture -> {
                if (currentProfile == profile) currentSkinTexture = texture;
            });
            if (cached != null) currentSkinTexture = cached;
        }
    }

    private void copyToClipboard(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.keyboardHandler.setClipboard(text);
    }

    /**
     * Newest first by comparing detected_at strings, null treated as "" and sorted last. A profile
     * without skins gets an empty List.of(), never null.
     */
    private static List<DripleafProfile.SkinEntry> getSortedSkins(DripleafProfile p) {
        if (p.skins == null || p.skins.isEmpty()) return List.of();
        List<DripleafProfile.SkinEntry> sorted = new ArrayList<>(p.skins);
        sorted.sort((a, b) -> {
            String da = a.detected_at != null ? a.detected_at : "";
            String db = b.detected_at != null ? b.detected_at : "";
            return db.compareTo(da);
        });
        return sorted;
    }

    /**
     * Turns an ISO timestamp of the form yyyy-MM-ddTHH:mm:ss.fff into dd.MM.yyyy, plus " - HH:mm"
     * when includeTime is set; null or blank gives "-".
     */
    private static String formatDate(String iso, boolean includeTime) {
        if (iso == null || iso.isBlank()) return "-";
        try {
            String s = iso.replace("T", " ");
            int dot = s.indexOf('.');
            // Fractional seconds and anything after them are cut off at the first '.'.
            if (dot > 0) s = s.substring(0, dot);
            String[] parts = s.split(" ");
            if (parts.length <= 0) return s;
            String[] dateParts = parts[0].split("-");
            // A date part that is not three dash-separated fields is returned as is, with the T
            // already replaced by a space.
            if (dateParts.length != 3) return s;
            String result = dateParts[2] + "." + dateParts[1] + "." + dateParts[0];
            if (includeTime && parts.length > 1) {
                String time = parts[1];
                if (time.length() >= 5) time = time.substring(0, 5);
                result += " - " + time;
            }
            return result;
        } catch (Exception e) { return iso; }
    }

    private static String shorten(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) + "\u2026" : s;
    }

    /**
     * Drops one character at a time from the end until the text plus "..." fits the pixel width;
     * returns "..." when not even one character fits.
     */
    private String fitText(String s, int maxWidthPx) {
        if (s == null) return "";
        if (this.font.width(s) <= maxWidthPx) return s;
        for (int i = s.length() - 1; i > 0; i--) {
            String candidate = s.substring(0, i) + "...";
            if (this.font.width(candidate) <= maxWidthPx) return candidate;
        }
        return "...";
    }

    /**
     * Half-open rectangle test: x = 10 with w = 5 covers 10..14, so adjacent boxes never both
     * match one pixel.
     */
    private static boolean isHover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
