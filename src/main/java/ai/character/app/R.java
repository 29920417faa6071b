package ai.character.app;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int com_braze_firebase_cloud_messaging_registration_enabled = 0x7f050002;

    public static int com_braze_handle_push_deep_links_automatically = 0x7f050003;
  }

  public static final class color {
    private color() {}

    public static int bootsplash_background = 0x7f060041;

    public static int ic_launcher_background = 0x7f060105;
  }

  public static final class drawable {
    private drawable() {}

    public static int com_braze_push_large_notification_icon = 0x7f0800e3;

    public static int com_braze_push_small_notification_icon = 0x7f0800e4;

    public static int node_modules_reactnativeapplovinmax_src_nativead_img_blank_icon = 0x7f0802e9;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown = 0x7f0802ea;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup = 0x7f0802eb;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close = 0x7f0802ec;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick = 0x7f0802ed;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown = 0x7f0802ee;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup = 0x7f0802ef;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close = 0x7f0802f0;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick = 0x7f0802f1;

    public static int node_modules_reactnativepaper_src_assets_backchevron = 0x7f0802f2;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f0802f3;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f0802f4;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f0802f5;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f0802f6;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f0802f7;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0802f8;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0802f9;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0802fa;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0802fb;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0802fc;

    public static int node_modules_reactnavigation_materialtoptabs_node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f0802fd;

    public static int node_modules_reactnavigation_materialtoptabs_node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f0802fe;

    public static int node_modules_reactnavigation_materialtoptabs_node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f0802ff;

    public static int node_modules_reactnavigation_materialtoptabs_node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f080300;

    public static int node_modules_reactnavigation_materialtoptabs_node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f080301;

    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f080302;

    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f080303;

    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f080304;

    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f080305;

    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f080306;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f080307;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f080308;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f080309;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f08030a;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f08030b;

    public static int rn_edit_text_material = 0x7f080327;

    public static int src_assets_ageverification_elf_bye = 0x7f080331;

    public static int src_assets_ageverification_elf_clock = 0x7f080332;

    public static int src_assets_ageverification_elf_happy = 0x7f080333;

    public static int src_assets_ageverification_elf_phone = 0x7f080334;

    public static int src_assets_ageverification_elf_sad = 0x7f080335;

    public static int src_assets_ageverification_elf_thumbs_up = 0x7f080336;

    public static int src_assets_appicons_default = 0x7f080337;

    public static int src_assets_appicons_icon01 = 0x7f080338;

    public static int src_assets_appicons_icon02 = 0x7f080339;

    public static int src_assets_appicons_icon03 = 0x7f08033a;

    public static int src_assets_appicons_icon04 = 0x7f08033b;

    public static int src_assets_appicons_icon05 = 0x7f08033c;

    public static int src_assets_appicons_icon06 = 0x7f08033d;

    public static int src_assets_appicons_icon07 = 0x7f08033e;

    public static int src_assets_appicons_icon08 = 0x7f08033f;

    public static int src_assets_appicons_icon09 = 0x7f080340;

    public static int src_assets_appicons_icon10 = 0x7f080341;

    public static int src_assets_appicons_icon11 = 0x7f080342;

    public static int src_assets_appicons_icon12 = 0x7f080343;

    public static int src_assets_appicons_icon13 = 0x7f080344;

    public static int src_assets_appicons_icon14 = 0x7f080345;

    public static int src_assets_appicons_icon15 = 0x7f080346;

    public static int src_assets_appicons_icon16 = 0x7f080347;

    public static int src_assets_appicons_icon17 = 0x7f080348;

    public static int src_assets_appicons_icon18 = 0x7f080349;

    public static int src_assets_appicons_icon19 = 0x7f08034a;

    public static int src_assets_appicons_legacy = 0x7f08034b;

    public static int src_assets_appicons_logoongradient = 0x7f08034c;

    public static int src_assets_appicons_logoongray = 0x7f08034d;

    public static int src_assets_appicons_meow = 0x7f08034e;

    public static int src_assets_appicons_mrhat = 0x7f08034f;

    public static int src_assets_appicons_portrait01 = 0x7f080350;

    public static int src_assets_appicons_portrait02 = 0x7f080351;

    public static int src_assets_appicons_portrait03 = 0x7f080352;

    public static int src_assets_appicons_portrait04 = 0x7f080353;

    public static int src_assets_appicons_potatoserver = 0x7f080354;

    public static int src_assets_appicons_rainbowwolf = 0x7f080355;

    public static int src_assets_appicons_robot = 0x7f080356;

    public static int src_assets_appicons_robotcomputer = 0x7f080357;

    public static int src_assets_appicons_scene01 = 0x7f080358;

    public static int src_assets_appicons_scene02 = 0x7f080359;

    public static int src_assets_appicons_scene03 = 0x7f08035a;

    public static int src_assets_appicons_scene04 = 0x7f08035b;

    public static int src_assets_appicons_scene05 = 0x7f08035c;

    public static int src_assets_appicons_scene06 = 0x7f08035d;

    public static int src_assets_appicons_scene07 = 0x7f08035e;

    public static int src_assets_appicons_scene08 = 0x7f08035f;

    public static int src_assets_appicons_scene09 = 0x7f080360;

    public static int src_assets_caiplusaffordancebg = 0x7f080361;

    public static int src_assets_caiplusaffordancecharacter = 0x7f080362;

    public static int src_assets_charmfettiatlas = 0x7f080363;

    public static int src_assets_charms_blocks_1130_blocks = 0x7f080364;

    public static int src_assets_charms_blocks_320_blocks = 0x7f080365;

    public static int src_assets_charms_blocks_550_blocks = 0x7f080366;

    public static int src_assets_charms_charmplaceholder = 0x7f080367;

    public static int src_assets_charms_charmscore = 0x7f080368;

    public static int src_assets_charms_charmscorespeckles1 = 0x7f080369;

    public static int src_assets_charms_charmsswappingposter = 0x7f08036a;

    public static int src_assets_charms_charmswheel = 0x7f08036b;

    public static int src_assets_charms_individualcharms_clovergoldmetallic = 0x7f08036c;

    public static int src_assets_charms_individualcharms_cloverpurplesplatter = 0x7f08036d;

    public static int src_assets_charms_individualcharms_lettercbluejelly = 0x7f08036e;

    public static int src_assets_charms_individualcharms_letterccoraltealgradient = 0x7f08036f;

    public static int src_assets_charms_individualcharms_lettercmintorange = 0x7f080370;

    public static int src_assets_charms_individualcharms_lettercnavymetallic = 0x7f080371;

    public static int src_assets_charms_individualcharms_lettercyellowpurplegradient = 0x7f080372;

    public static int src_assets_charms_individualcharms_moonpurpletextured = 0x7f080373;

    public static int src_assets_charms_individualcharms_starpinkgreenleopard = 0x7f080374;

    public static int src_assets_chatstorytileasset = 0x7f080375;

    public static int src_assets_comicgeneration_comicstyleamerican = 0x7f080376;

    public static int src_assets_comicgeneration_comicstyleblackandwhite = 0x7f080377;

    public static int src_assets_comicgeneration_comicstylechibi = 0x7f080378;

    public static int src_assets_comicgeneration_comicstylejapanese = 0x7f080379;

    public static int src_assets_discovery_tabs_anime = 0x7f08037a;

    public static int src_assets_discovery_tabs_assistant = 0x7f08037b;

    public static int src_assets_discovery_tabs_creative = 0x7f08037c;

    public static int src_assets_discovery_tabs_discovery_scenes_0 = 0x7f08037d;

    public static int src_assets_discovery_tabs_discovery_scenes_1 = 0x7f08037e;

    public static int src_assets_discovery_tabs_discovery_scenes_2 = 0x7f08037f;

    public static int src_assets_discovery_tabs_discovery_scenes_3 = 0x7f080380;

    public static int src_assets_discovery_tabs_discovery_scenes_4 = 0x7f080381;

    public static int src_assets_discovery_tabs_discovery_scenes_5 = 0x7f080382;

    public static int src_assets_discovery_tabs_discovery_scenes_6 = 0x7f080383;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_0 = 0x7f080384;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_1 = 0x7f080385;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_2 = 0x7f080386;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_3 = 0x7f080387;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_4 = 0x7f080388;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_5 = 0x7f080389;

    public static int src_assets_discovery_tabs_discovery_scenes_bg_6 = 0x7f08038a;

    public static int src_assets_discovery_tabs_family = 0x7f08038b;

    public static int src_assets_discovery_tabs_fantasy = 0x7f08038c;

    public static int src_assets_discovery_tabs_featured = 0x7f08038d;

    public static int src_assets_discovery_tabs_for_you = 0x7f08038e;

    public static int src_assets_discovery_tabs_gaming = 0x7f08038f;

    public static int src_assets_discovery_tabs_groups = 0x7f080390;

    public static int src_assets_discovery_tabs_history = 0x7f080391;

    public static int src_assets_discovery_tabs_human = 0x7f080392;

    public static int src_assets_discovery_tabs_humor = 0x7f080393;

    public static int src_assets_discovery_tabs_learning = 0x7f080394;

    public static int src_assets_discovery_tabs_lifestyle = 0x7f080395;

    public static int src_assets_discovery_tabs_mafia = 0x7f080396;

    public static int src_assets_discovery_tabs_powerful = 0x7f080397;

    public static int src_assets_discovery_tabs_romance = 0x7f080398;

    public static int src_assets_discovery_tabs_rpg = 0x7f080399;

    public static int src_assets_discovery_tabs_school = 0x7f08039a;

    public static int src_assets_discovery_tabs_vampire = 0x7f08039b;

    public static int src_assets_discovery_tabs_voices = 0x7f08039c;

    public static int src_assets_discovery_tabs_werewolf = 0x7f08039d;

    public static int src_assets_entrywayassets_babydino_entryway_avatar = 0x7f08039e;

    public static int src_assets_entrywayassets_babydino_entryway_entry_static = 0x7f08039f;

    public static int src_assets_entrywayassets_babydino_entryway_loop_static = 0x7f0803a0;

    public static int src_assets_entrywayassets_babydino_entryway_title = 0x7f0803a1;

    public static int src_assets_entrywayassets_buttonmasks_generic_button_mask = 0x7f0803a2;

    public static int src_assets_entrywayassets_buttonmasks_sign_in_primary_button_mask = 0x7f0803a3;

    public static int src_assets_entrywayassets_buttonmasks_sign_in_secondary_button_mask = 0x7f0803a4;

    public static int src_assets_entrywayassets_mafia_entryway_avatar = 0x7f0803a5;

    public static int src_assets_entrywayassets_mafia_entryway_entry_static = 0x7f0803a6;

    public static int src_assets_entrywayassets_mafia_entryway_loop_static = 0x7f0803a7;

    public static int src_assets_entrywayassets_mafia_entryway_title = 0x7f0803a8;

    public static int src_assets_entrywayassets_noa_entryway_avatar = 0x7f0803a9;

    public static int src_assets_entrywayassets_noa_entryway_entry_static = 0x7f0803aa;

    public static int src_assets_entrywayassets_noa_entryway_loop_static = 0x7f0803ab;

    public static int src_assets_entrywayassets_noa_entryway_title = 0x7f0803ac;

    public static int src_assets_entrywayassets_robot_entryway_avatar = 0x7f0803ad;

    public static int src_assets_entrywayassets_robot_entryway_entry_static = 0x7f0803ae;

    public static int src_assets_entrywayassets_robot_entryway_loop_static = 0x7f0803af;

    public static int src_assets_entrywayassets_robot_entryway_title = 0x7f0803b0;

    public static int src_assets_entrywayassets_standard_entryway_entry_static = 0x7f0803b1;

    public static int src_assets_entrywayassets_standard_entryway_loop_static = 0x7f0803b2;

    public static int src_assets_entrywayassets_vampire_entryway_avatar = 0x7f0803b3;

    public static int src_assets_entrywayassets_vampire_entryway_entry_static = 0x7f0803b4;

    public static int src_assets_entrywayassets_vampire_entryway_loop_static = 0x7f0803b5;

    public static int src_assets_entrywayassets_vampire_entryway_title = 0x7f0803b6;

    public static int src_assets_gallery_galleryemptystate = 0x7f0803b7;

    public static int src_assets_images_comic_onboarding = 0x7f0803b8;

    public static int src_assets_images_dailydropedu = 0x7f0803b9;

    public static int src_assets_images_dither_lower = 0x7f0803ba;

    public static int src_assets_images_dither_upper = 0x7f0803bb;

    public static int src_assets_images_heart = 0x7f0803bc;

    public static int src_assets_images_imaginefirsttimeexperienceedu = 0x7f0803bd;

    public static int src_assets_images_imaginereachlimit = 0x7f0803be;

    public static int src_assets_images_lorebooktexture = 0x7f0803bf;

    public static int src_assets_images_oocccharacterlanguagedark = 0x7f0803c0;

    public static int src_assets_images_paginationedudark = 0x7f0803c1;

    public static int src_assets_images_paginationedulight = 0x7f0803c2;

    public static int src_assets_images_pipsqueak2_banner = 0x7f0803c3;

    public static int src_assets_images_snippets_edu = 0x7f0803c4;

    public static int src_assets_images_storiesbanner = 0x7f0803c5;

    public static int src_assets_imagine_imaginechatbubblelimitcarousel = 0x7f0803c6;

    public static int src_assets_imaginechattileasset = 0x7f0803c7;

    public static int src_assets_limit = 0x7f0803c8;

    public static int src_assets_paywalls_erenpaywall = 0x7f0803c9;

    public static int src_assets_paywalls_fancypocahontaspaywall = 0x7f0803ca;

    public static int src_assets_paywalls_freetrialoffersheetbg = 0x7f0803cb;

    public static int src_assets_paywalls_jimjacksonpaywall = 0x7f0803cc;

    public static int src_assets_paywalls_lightningkidpaywall = 0x7f0803cd;

    public static int src_assets_paywalls_mafiabosspaywall = 0x7f0803ce;

    public static int src_assets_paywalls_shorthairmadonnapaywall = 0x7f0803cf;

    public static int src_assets_paywalls_stylisharielpaywall = 0x7f0803d0;

    public static int src_assets_paywalls_summerflashpaywall = 0x7f0803d1;

    public static int src_assets_paywalls_summersaleannouncement = 0x7f0803d2;

    public static int src_assets_personapfpemptyfallback = 0x7f0803d3;

    public static int src_assets_pfpemptyfallback = 0x7f0803d4;

    public static int src_assets_prism = 0x7f0803d5;

    public static int src_assets_slowmodeboost = 0x7f0803d6;

    public static int src_assets_slowmodecampfire = 0x7f0803d7;

    public static int src_assets_slowmoderabbitposter = 0x7f0803d8;

    public static int src_assets_slowmodesheriff = 0x7f0803d9;

    public static int src_assets_stickersheet = 0x7f0803da;

    public static int src_assets_u18chats_u18_chats_1 = 0x7f0803db;

    public static int src_assets_u18chats_u18_chats_2 = 0x7f0803dc;

    public static int src_assets_u18chats_u18_chats_3 = 0x7f0803dd;

    public static int src_assets_u18chats_u18_chats_4 = 0x7f0803de;

    public static int src_assets_u18chats_u18_chats_5 = 0x7f0803df;

    public static int src_assets_u18chats_u18_chats_6 = 0x7f0803e0;

    public static int src_assets_u18chats_u18_chats_7 = 0x7f0803e1;

    public static int src_assets_u18chats_u18_chats_8 = 0x7f0803e2;

    public static int src_assets_upload_limit_banner = 0x7f0803e3;

    public static int src_assets_voice_policy_header = 0x7f0803e4;

    public static int src_assets_voicebg = 0x7f0803e5;

    public static int src_components_monetization_internalads_assets_caibooks_caibooksgatsby1 = 0x7f0803e6;

    public static int src_components_monetization_internalads_assets_caibooks_caibooksgatsby2 = 0x7f0803e7;

    public static int src_components_monetization_internalads_assets_caifm_caifmskindeep = 0x7f0803e8;

    public static int src_components_monetization_internalads_assets_caifm_caifmthememory = 0x7f0803e9;

    public static int src_components_monetization_internalads_assets_caifm_caifmtilldeath = 0x7f0803ea;

    public static int src_components_monetization_internalads_assets_imagine_imagine_animate_amber = 0x7f0803eb;

    public static int src_components_monetization_internalads_assets_imagine_imagine_animate_green = 0x7f0803ec;

    public static int src_components_monetization_internalads_assets_imagine_imagine_animate_purple = 0x7f0803ed;

    public static int src_screens_frontdoor_auth_images_applelogo = 0x7f0803ee;

    public static int src_screens_moderation_images_birthday_icon = 0x7f0803ef;
  }

  public static final class integer {
    private integer() {}

    public static int com_braze_default_notification_accent_color = 0x7f0b0005;

    public static int react_native_dev_server_port = 0x7f0b004c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int bootsplash_logo = 0x7f100000;

    public static int ic_launcher = 0x7f100001;

    public static int ic_launcher_foreground = 0x7f100002;

    public static int ic_launcher_icon01 = 0x7f100003;

    public static int ic_launcher_icon01_foreground = 0x7f100004;

    public static int ic_launcher_icon02 = 0x7f100005;

    public static int ic_launcher_icon02_foreground = 0x7f100006;

    public static int ic_launcher_icon03 = 0x7f100007;

    public static int ic_launcher_icon03_foreground = 0x7f100008;

    public static int ic_launcher_icon04 = 0x7f100009;

    public static int ic_launcher_icon04_foreground = 0x7f10000a;

    public static int ic_launcher_icon05 = 0x7f10000b;

    public static int ic_launcher_icon05_foreground = 0x7f10000c;

    public static int ic_launcher_icon06 = 0x7f10000d;

    public static int ic_launcher_icon06_foreground = 0x7f10000e;

    public static int ic_launcher_icon07 = 0x7f10000f;

    public static int ic_launcher_icon07_foreground = 0x7f100010;

    public static int ic_launcher_icon08 = 0x7f100011;

    public static int ic_launcher_icon08_foreground = 0x7f100012;

    public static int ic_launcher_icon09 = 0x7f100013;

    public static int ic_launcher_icon09_foreground = 0x7f100014;

    public static int ic_launcher_icon10 = 0x7f100015;

    public static int ic_launcher_icon10_foreground = 0x7f100016;

    public static int ic_launcher_icon11 = 0x7f100017;

    public static int ic_launcher_icon11_foreground = 0x7f100018;

    public static int ic_launcher_icon12 = 0x7f100019;

    public static int ic_launcher_icon12_foreground = 0x7f10001a;

    public static int ic_launcher_icon13 = 0x7f10001b;

    public static int ic_launcher_icon13_foreground = 0x7f10001c;

    public static int ic_launcher_icon14 = 0x7f10001d;

    public static int ic_launcher_icon14_foreground = 0x7f10001e;

    public static int ic_launcher_icon15 = 0x7f10001f;

    public static int ic_launcher_icon15_foreground = 0x7f100020;

    public static int ic_launcher_icon16 = 0x7f100021;

    public static int ic_launcher_icon16_foreground = 0x7f100022;

    public static int ic_launcher_icon17 = 0x7f100023;

    public static int ic_launcher_icon17_foreground = 0x7f100024;

    public static int ic_launcher_icon18 = 0x7f100025;

    public static int ic_launcher_icon18_foreground = 0x7f100026;

    public static int ic_launcher_icon19 = 0x7f100027;

    public static int ic_launcher_icon19_foreground = 0x7f100028;

    public static int ic_launcher_legacy = 0x7f100029;

    public static int ic_launcher_legacy_foreground = 0x7f10002a;

    public static int ic_launcher_logoongradient = 0x7f10002b;

    public static int ic_launcher_logoongradient_foreground = 0x7f10002c;

    public static int ic_launcher_logoongray = 0x7f10002d;

    public static int ic_launcher_logoongray_foreground = 0x7f10002e;

    public static int ic_launcher_meow = 0x7f10002f;

    public static int ic_launcher_meow_foreground = 0x7f100030;

    public static int ic_launcher_mrhat = 0x7f100031;

    public static int ic_launcher_mrhat_foreground = 0x7f100032;

    public static int ic_launcher_portrait01 = 0x7f100033;

    public static int ic_launcher_portrait01_foreground = 0x7f100034;

    public static int ic_launcher_portrait02 = 0x7f100035;

    public static int ic_launcher_portrait02_foreground = 0x7f100036;

    public static int ic_launcher_portrait03 = 0x7f100037;

    public static int ic_launcher_portrait03_foreground = 0x7f100038;

    public static int ic_launcher_portrait04 = 0x7f100039;

    public static int ic_launcher_portrait04_foreground = 0x7f10003a;

    public static int ic_launcher_potatoserver = 0x7f10003b;

    public static int ic_launcher_potatoserver_foreground = 0x7f10003c;

    public static int ic_launcher_rainbowwolf = 0x7f10003d;

    public static int ic_launcher_rainbowwolf_foreground = 0x7f10003e;

    public static int ic_launcher_robot = 0x7f10003f;

    public static int ic_launcher_robot_foreground = 0x7f100040;

    public static int ic_launcher_robotcomputer = 0x7f100041;

    public static int ic_launcher_robotcomputer_foreground = 0x7f100042;

    public static int ic_launcher_round = 0x7f100043;

    public static int ic_launcher_scene01 = 0x7f100044;

    public static int ic_launcher_scene01_foreground = 0x7f100045;

    public static int ic_launcher_scene02 = 0x7f100046;

    public static int ic_launcher_scene02_foreground = 0x7f100047;

    public static int ic_launcher_scene03 = 0x7f100048;

    public static int ic_launcher_scene03_foreground = 0x7f100049;

    public static int ic_launcher_scene04 = 0x7f10004a;

    public static int ic_launcher_scene04_foreground = 0x7f10004b;

    public static int ic_launcher_scene05 = 0x7f10004c;

    public static int ic_launcher_scene05_foreground = 0x7f10004d;

    public static int ic_launcher_scene06 = 0x7f10004e;

    public static int ic_launcher_scene06_foreground = 0x7f10004f;

    public static int ic_launcher_scene07 = 0x7f100050;

    public static int ic_launcher_scene07_foreground = 0x7f100051;

    public static int ic_launcher_scene08 = 0x7f100052;

    public static int ic_launcher_scene08_foreground = 0x7f100053;

    public static int ic_launcher_scene09 = 0x7f100054;

    public static int ic_launcher_scene09_foreground = 0x7f100055;
  }

  public static final class raw {
    private raw() {}

    public static int connected = 0x7f120004;

    public static int connecting = 0x7f120005;

    public static int disconnected = 0x7f120006;

    public static int mute = 0x7f12000a;

    public static int turn = 0x7f12000e;

    public static int turn_alt = 0x7f12000f;

    public static int unmute = 0x7f120010;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f130023;

    public static int braze_custom_endpoint = 0x7f130037;

    public static int com_braze_api_key = 0x7f130063;

    public static int com_braze_custom_endpoint = 0x7f130064;

    public static int com_braze_firebase_cloud_messaging_sender_id = 0x7f130068;

    public static int default_web_client_id = 0x7f13008d;

    public static int gcm_defaultSenderId = 0x7f1300f9;

    public static int google_api_key = 0x7f1300fa;

    public static int google_app_id = 0x7f1300fb;

    public static int google_crash_reporting_api_key = 0x7f1300fc;

    public static int google_storage_bucket = 0x7f1300fd;

    public static int hot_updater_channel = 0x7f130100;

    public static int project_id = 0x7f1301fd;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14000e;

    public static int BootTheme = 0x7f14012c;
  }

  public static final class xml {
    private xml() {}

    public static int gma_ad_services_config = 0x7f160005;

    public static int locales_config = 0x7f160008;
  }
}
