/*
 * Defines 124 public string constants, each the field's own name in square brackets, such as
 * "[smile]" for smile. There are no methods or instance state. The fields are static final and set
 * from literals, so Java inlines them as compile-time constants into any class that reads them. A
 * changed value therefore reaches those classes only after they are recompiled.
 */
package com.hyphenate.easeui.utils;

/**
 * Every member is static, so an instance of this class carries nothing.
 */
public class Test {
    /**
     * Fields run in alphabetical order by name, from aircraft down to windmill.
     */
    public static final String aircraft = "[aircraft]";
    public static final String applause = "[applause]";
    public static final String arrogant = "[arrogant]";
    public static final String awkward = "[awkward]";
    public static final String bad = "[bad]";
    public static final String balloon = "[balloon]";
    public static final String banana = "[banana]";
    public static final String basketball = "[basketball]";
    public static final String beat = "[beat]";
    public static final String beer = "[beer]";
    public static final String biggrin = "[biggrin]";
    public static final String bomb = "[bomb]";
    public static final String bulb = "[bulb]";
    public static final String burst = "[burst]";
    public static final String bye = "[bye]";
    public static final String cake = "[cake]";
    public static final String car = "[car]";
    public static final String carriage = "[carriage]";
    public static final String cheer = "[cheer]";
    public static final String clock = "[clock]";
    public static final String cloudy = "[cloudy]";
    public static final String coffee = "[coffee]";
    /**
     * Multi-word names keep the underscore inside the brackets, so cold_sweat is "[cold_sweat]",
     * not "[cold sweat]".
     */
    public static final String cold_sweat = "[cold_sweat]";
    public static final String colour = "[colour]";
    public static final String cool = "[cool]";
    /**
     * cried and cry are separate tokens. The closing bracket keeps "[cry]" from being a substring
     * of "[cried]".
     */
    public static final String cried = "[cried]";
    public static final String cry = "[cry]";
    public static final String curse = "[curse]";
    public static final String daze = "[daze]";
    public static final String decline = "[decline]";
    public static final String despise = "[despise]";
    public static final String dizzy = "[dizzy]";
    public static final String double_happiness = "[double_happiness]";
    public static final String doubt = "[doubt]";
    public static final String drink_milk = "[drink_milk]";
    public static final String drug = "[drug]";
    public static final String embarrassed = "[embarrassed]";
    public static final String fade = "[fade]";
    public static final String fat = "[fat]";
    public static final String firecrackers = "[firecrackers]";
    public static final String fist = "[fist]";
    public static final String football = "[football]";
    public static final String fortune = "[fortune]";
    public static final String frog = "[frog]";
    public static final String funk = "[funk]";
    public static final String gift = "[gift]";
    public static final String grievance = "[grievance]";
    public static final String halitus = "[halitus]";
    public static final String handshake = "[handshake]";
    public static final String heart_broken = "[heart_broken]";
    public static final String huffy = "[huffy]";
    public static final String hug = "[hug]";
    public static final String human_skeleton = "[human_skeleton]";
    public static final String hunger = "[hunger]";
    public static final String hush = "[hush]";
    /**
     * The same holds for kiss and kissing: "[kiss]" does not occur inside "[kissing]", because "]"
     * follows "kiss" in one and "i" in the other.
     */
    public static final String kiss = "[kiss]";
    public static final String kissing = "[kissing]";
    public static final String kitchen_knife = "[kitchen_knife]";
    /**
     * "[knife]" does not occur inside "[kitchen_knife]", because the opening bracket sits before
     * "kitchen" and not before "knife".
     */
    public static final String knife = "[knife]";
    public static final String ktv = "[ktv]";
    public static final String ladybug = "[ladybug]";
    public static final String lantern = "[lantern]";
    /**
     * left_hum has a counterpart right_hum further down, and the two differ only by their prefix.
     */
    public static final String left_hum = "[left_hum]";
    public static final String lightning = "[lightning]";
    public static final String lol = "[lol]";
    public static final String lollipop = "[lollipop]";
    public static final String love = "[love]";
    public static final String love_you = "[love_you]";
    public static final String loveliness = "[loveliness]";
    public static final String mad = "[mad]";
    public static final String mail = "[mail]";
    public static final String meal = "[meal]";
    public static final String money = "[money]";
    public static final String moon = "[moon]";
    /**
     * Short words are bracketed too, so plain "no" or "ok" in text never equals "[no]" or "[ok]".
     */
    public static final String no = "[no]";
    public static final String noodle = "[noodle]";
    public static final String nose = "[nose]";
    public static final String ok = "[ok]";
    public static final String panda = "[panda]";
    public static final String passerby = "[passerby]";
    public static final String pie = "[pie]";
    public static final String pighead = "[pighead]";
    public static final String pistol = "[pistol]";
    public static final String poor = "[poor]";
    public static final String pray = "[pray]";
    public static final String proud = "[proud]";
    public static final String rain = "[rain]";
    public static final String right_hum = "[right_hum]";
    public static final String ring = "[ring]";
    public static final String rose = "[rose]";
    public static final String sad = "[sad]";
    public static final String scare = "[scare]";
    public static final String seduce = "[seduce]";
    public static final String shocked = "[shocked]";
    public static final String shopping = "[shopping]";
    public static final String shuai = "[shuai]";
    public static final String shutup = "[shutup]";
    public static final String shy = "[shy]";
    public static final String sinister = "[sinister]";
    public static final String sleepy = "[sleepy]";
    public static final String smile = "[smile]";
    public static final String snicker = "[snicker]";
    public static final String sofa = "[sofa]";
    public static final String soldier = "[soldier]";
    public static final String spit = "[spit]";
    public static final String strong = "[strong]";
    public static final String struggle = "[struggle]";
    /**
     * subway_left and subway_right form another pair that differs only by its suffix.
     */
    public static final String subway_left = "[subway_left]";
    public static final String subway_right = "[subway_right]";
    public static final String sunlight = "[sunlight]";
    public static final String tennis = "[tennis]";
    public static final String tired = "[tired]";
    public static final String tissue = "[tissue]";
    public static final String titter = "[titter]";
    public static final String tongue = "[tongue]";
    public static final String torment = "[torment]";
    public static final String toweling = "[toweling]";
    public static final String umbrella = "[umbrella]";
    public static final String victory = "[victory]";
    public static final String wail = "[wail]";
    public static final String watermelon = "[watermelon]";
    public static final String weak = "[weak]";
    public static final String white_eye = "[white_eye]";
    /**
     * Last entry; the alphabetical run ends here.
     */
    public static final String windmill = "[windmill]";
}
