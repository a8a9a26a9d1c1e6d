/*
 * Holds a fixed, read-only list of word entries, either supplied by the caller or taken from a
 * built-in set. The constructor copies and freezes the list once, so getEntries and size see the
 * same non-empty contents for the life of the instance. Entries keep the order given, and nothing
 * here selects, filters or groups them.
 */
package cloud.tellevel.polechudes.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WordRepository {
    /**
     * Never empty, and never modifiable after construction.
     */
    private final List<WordEntry> entries;

    public WordRepository(List<WordEntry> entries) {
        // Null and empty input both fail here before any field is set, which is why size never
        // returns zero.
        if (entries == null || entries.isEmpty()) {
            throw new IllegalArgumentException("Word repository must not be empty");
        }
        // Copying before wrapping detaches this list from the caller's, so adding to or clearing
        // the argument later has no effect here. Only the list is copied: the WordEntry objects
        // themselves are shared references.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /**
     * Each call builds a new repository with its own copy of the 48 built-in entries.
     * DEFAULT_WORDS is declared below this method, but it is set during class initialization,
     * before any static method can run, so it is never null here.
     */
    public static WordRepository defaultRepository() {
        return new WordRepository(DEFAULT_WORDS);
    }

    /**
     * Returns the unmodifiable view itself, so calling add, remove or set on it throws
     * UnsupportedOperationException.
     */
    public List<WordEntry> getEntries() {
        return entries;
    }

    public int size() {
        // At least 1 for any instance, and 48 for one made by defaultRepository.
        return entries.size();
    }

    /**
     * Forty-eight entries, eight under each of six group names, and each entry is a group name, a
     * one-sentence clue and an uppercase word. Arrays.asList keeps this order, so in a default
     * repository index 0 is the first entry listed. The wrapper blocks changes to this shared
     * static list, and each repository still takes its own copy.
     */
    private static final List<WordEntry> DEFAULT_WORDS = Collections.unmodifiableList(Arrays.asList(
            new WordEntry("Животные", "Домашняя любимица, которая ловит мышей.", "КОШКА"),
            new WordEntry("Животные", "Четвероногий друг человека.", "СОБАКА"),
            new WordEntry("Животные", "Самое высокое животное на Земле.", "ЖИРАФ"),
            new WordEntry("Животные", "Большое животное с длинным хоботом.", "СЛОН"),
            new WordEntry("Животные", "Рыжая плутовка из русских сказок.", "ЛИСА"),
            new WordEntry("Животные", "Серый лесной хищник, живёт стаей.", "ВОЛК"),
            new WordEntry("Животные", "Косолапый хозяин русского леса.", "МЕДВЕДЬ"),
            new WordEntry("Животные", "Длинноухий зверёк, который всего боится.", "ЗАЯЦ"),
            new WordEntry("Города", "Столица России.", "МОСКВА"),
            new WordEntry("Города", "Город в Татарстане на реке Волге.", "КАЗАНЬ"),
            new WordEntry("Города", "Курортный город на Чёрном море.", "СОЧИ"),
            new WordEntry("Города", "Город самоваров и пряников.", "ТУЛА"),
            new WordEntry("Города", "Древний город на северо-западе России.", "ПСКОВ"),
            new WordEntry("Города", "Город на Волге, известный космической историей.", "САМАРА"),
            new WordEntry("Города", "Город на реке Воронеж, родина русского флота.", "ВОРОНЕЖ"),
            new WordEntry("Города", "Сибирский город на Иртыше.", "ОМСК"),
            new WordEntry("Сказки", "Круглый герой, который ушёл от бабушки и дедушки.", "КОЛОБОК"),
            new WordEntry("Сказки", "Домик, в который собрались лесные звери.", "ТЕРЕМОК"),
            new WordEntry("Сказки", "Деревянный мальчик с длинным носом.", "БУРАТИНО"),
            new WordEntry("Сказки", "Девушка, которая потеряла хрустальную туфельку.", "ЗОЛУШКА"),
            new WordEntry("Сказки", "Сестрица, которую спас братец Иванушка.", "АЛЕНУШКА"),
            new WordEntry("Сказки", "Внучка Деда Мороза.", "СНЕГУРОЧКА"),
            new WordEntry("Сказки", "Друг крокодила Гены с большими ушами.", "ЧЕБУРАШКА"),
            new WordEntry("Сказки", "Умывальник, начальник мочалок.", "МОЙДОДЫР"),
            new WordEntry("Природа", "Разноцветная дуга после дождя.", "РАДУГА"),
            new WordEntry("Природа", "Белоствольное дерево с серёжками.", "БЕРЕЗА"),
            new WordEntry("Природа", "Белый цветок с жёлтой серединкой.", "РОМАШКА"),
            new WordEntry("Природа", "Белое или серое скопление в небе.", "ОБЛАКО"),
            new WordEntry("Природа", "Водный поток, который течёт к морю.", "РЕКА"),
            new WordEntry("Природа", "Высокое природное возвышение.", "ГОРА"),
            new WordEntry("Природа", "Осеннее явление, когда листья летят с деревьев.", "ЛИСТОПАД"),
            new WordEntry("Природа", "Зимнее явление, когда с неба падает снег.", "СНЕГОПАД"),
            new WordEntry("Дом", "Посуда для заваривания чая.", "ЧАЙНИК"),
            new WordEntry("Дом", "Металлический прибор для кипячения воды.", "САМОВАР"),
            new WordEntry("Дом", "Столовый прибор для супа и каши.", "ЛОЖКА"),
            new WordEntry("Дом", "Посуда, из которой едят суп.", "ТАРЕЛКА"),
            new WordEntry("Дом", "Мебель, на которой сидят и отдыхают.", "КРЕСЛО"),
            new WordEntry("Дом", "В него смотрятся, чтобы увидеть себя.", "ЗЕРКАЛО"),
            new WordEntry("Дом", "Прибор, который показывает время.", "ЧАСЫ"),
            new WordEntry("Дом", "Мягкая вещь, на которой спят.", "ПОДУШКА"),
            new WordEntry("Профессии", "Специалист, который лечит людей.", "ВРАЧ"),
            new WordEntry("Профессии", "Человек, который учит детей в школе.", "УЧИТЕЛЬ"),
            new WordEntry("Профессии", "Мастер, который готовит еду.", "ПОВАР"),
            new WordEntry("Профессии", "Человек, который управляет самолётом.", "ПИЛОТ"),
            new WordEntry("Профессии", "Водитель автомобиля.", "ШОФЕР"),
            new WordEntry("Профессии", "Человек, который играет роли в театре и кино.", "АКТЕР"),
            new WordEntry("Профессии", "Художник, который создаёт картины.", "ХУДОЖНИК"),
            new WordEntry("Профессии", "Спасатель, который тушит пожары.", "ПОЖАРНЫЙ")
    ));
}
