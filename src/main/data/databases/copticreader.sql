-- The Bible database the readings query (SqlDatabase): verses by book, chapter and verse, and
-- psalms by their reference. Texts: King James Version and Van Dyck Arabic (public domain).
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE Bible (_id INTEGER PRIMARY KEY, Book TEXT, Chapter INTEGER, Verse INTEGER, Coptic TEXT, English TEXT, Arabic TEXT);
CREATE TABLE Psalms (_id INTEGER PRIMARY KEY, Reference TEXT, Coptic TEXT, English TEXT, Arabic TEXT);

INSERT INTO Bible VALUES (1, 'Genesis', 1, 1, '', 'In the beginning God created the heaven and the earth.', 'فِي الْبَدْءِ خَلَقَ اللهُ السَّمَاوَاتِ وَالأَرْضَ.');
INSERT INTO Bible VALUES (2, 'Genesis', 1, 2, '', 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.', 'وَكَانَتِ الأَرْضُ خَرِبَةً وَخَالِيَةً، وَعَلَى وَجْهِ الْغَمْرِ ظُلْمَةٌ، وَرُوحُ اللهِ يَرِفُّ عَلَى وَجْهِ الْمِيَاهِ.');
INSERT INTO Bible VALUES (3, 'Genesis', 1, 3, '', 'And God said, Let there be light: and there was light.', 'وَقَالَ اللهُ: «لِيَكُنْ نُورٌ»، فَكَانَ نُورٌ.');
INSERT INTO Bible VALUES (4, 'John', 1, 1, 'Ϧⲉⲛ ⲧⲁⲣⲭⲏ ⲛⲉ ⲡⲓⲥⲁϫⲓ ⲡⲉ: ⲟⲩⲟϩ ⲡⲓⲥⲁϫⲓ ⲛⲁϥⲭⲏ ϧⲁⲧⲉⲛ Ⲫ̀ⲛⲟⲩϯ ⲡⲉ: ⲟⲩⲟϩ ⲛⲉ ⲟⲩⲛⲟⲩϯ ⲡⲉ ⲡⲓⲥⲁϫⲓ.', 'In the beginning was the Word, and the Word was with God, and the Word was God.', 'فِي الْبَدْءِ كَانَ الْكَلِمَةُ، وَالْكَلِمَةُ كَانَ عِنْدَ اللهِ، وَكَانَ الْكَلِمَةُ اللهَ.');
INSERT INTO Bible VALUES (5, 'John', 1, 2, '', 'The same was in the beginning with God.', 'هذَا كَانَ فِي الْبَدْءِ عِنْدَ اللهِ.');
INSERT INTO Bible VALUES (6, 'John', 1, 3, '', 'All things were made by him; and without him was not any thing made that was made.', 'كُلُّ شَيْءٍ بِهِ كَانَ، وَبِغَيْرِهِ لَمْ يَكُنْ شَيْءٌ مِمَّا كَانَ.');
INSERT INTO Bible VALUES (7, 'John', 1, 4, '', 'In him was life; and the life was the light of men.', 'فِيهِ كَانَتِ الْحَيَاةُ، وَالْحَيَاةُ كَانَتْ نُورَ النَّاسِ،');
INSERT INTO Bible VALUES (8, 'John', 1, 5, '', 'And the light shineth in darkness; and the darkness comprehended it not.', 'وَالنُّورُ يُضِيءُ فِي الظُّلْمَةِ، وَالظُّلْمَةُ لَمْ تُدْرِكْهُ.');
INSERT INTO Bible VALUES (9, 'Romans', 1, 1, '', 'Paul, a servant of Jesus Christ, called to be an apostle, separated unto the gospel of God,', 'بُولُسُ، عَبْدٌ لِيَسُوعَ الْمَسِيحِ، الْمَدْعُوُّ رَسُولاً، الْمُفْرَزُ لإِنْجِيلِ اللهِ،');
INSERT INTO Bible VALUES (10, 'Romans', 1, 2, '', '(Which he had promised afore by his prophets in the holy scriptures,)', 'الَّذِي سَبَقَ فَوَعَدَ بِهِ بِأَنْبِيَائِهِ فِي الْكُتُبِ الْمُقَدَّسَةِ،');
INSERT INTO Bible VALUES (11, 'Romans', 1, 3, '', 'Concerning his Son Jesus Christ our Lord, [[[a]]]which was made of the seed of David according to the flesh;', 'عَنِ ابْنِهِ. [[[a]]]الَّذِي صَارَ مِنْ نَسْلِ دَاوُدَ مِنْ جِهَةِ الْجَسَدِ،');

INSERT INTO Psalms VALUES (1, 'Psalms 150:1-2', '', 'Praise ye the LORD. Praise God in his sanctuary: praise him in the firmament of his power. Praise him for his mighty acts: praise him according to his excellent greatness.', 'هَلِّلُويَا. سَبِّحُوا اللهَ فِي قُدْسِهِ. سَبِّحُوهُ فِي فَلَكِ قُوَّتِهِ. سَبِّحُوهُ عَلَى قُوَّاتِهِ. سَبِّحُوهُ حَسَبَ كَثْرَةِ عَظَمَتِهِ.');
