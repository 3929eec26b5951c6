-- Schema and seed rows of the app database (rasad.db), run once by tools.DataBaseHelper.
-- A statement ends with ";" at the end of a line. Everything else arrives with the login sync.
CREATE TABLE news (nws_id INTEGER PRIMARY KEY, nws_title TEXT, nws_summary TEXT, nws_link TEXT, nws_date TEXT, nws_pdate TEXT, nws_sit_id INTEGER, nws_sct_id INTEGER, nws_photo TEXT, nws_lang_type INTEGER, nws_maincat TEXT, nws_subcat TEXT, nws_site TEXT, nws_special INTEGER, nws_special2 INTEGER, nws_parameter TEXT, nws_body TEXT, nws_html TEXT, sehat TEXT, ahamiat_mohtava TEXT, arzesh TEXT, ahamiat_zamani TEXT, nws_nokat TEXT, nws_alert TEXT, nws_analiz TEXT, nws_video TEXT, nws_attach TEXT);
CREATE TABLE tagnews (nws_id INTEGER, wrl_wgr_id INTEGER, nws_title TEXT, nws_summary TEXT, nws_link TEXT, nws_date TEXT, nws_pdate TEXT, nws_sit_id INTEGER, nws_sct_id INTEGER, nws_photo TEXT, nws_lang_type INTEGER, nws_maincat TEXT, nws_subcat TEXT, nws_site TEXT, nws_special INTEGER, nws_special2 INTEGER, nws_parameter TEXT, nws_body TEXT, nws_html TEXT, sehat TEXT, ahamiat_mohtava TEXT, arzesh TEXT, ahamiat_zamani TEXT, nws_nokat TEXT, nws_alert TEXT, nws_analiz TEXT, nws_video TEXT, nws_attach TEXT, PRIMARY KEY (nws_id, wrl_wgr_id));
CREATE TABLE site (sit_id INTEGER PRIMARY KEY, sit_title TEXT, sit_photo TEXT, sit_photo2 TEXT, sit_ordering INTEGER, sit_masol TEXT, sit_location TEXT, sit_tafakor TEXT, sit_des TEXT, sit_title2 TEXT, sit_link TEXT, sit_sardabir TEXT);
CREATE TABLE maincategories (mct_id INTEGER PRIMARY KEY, mct_title TEXT, mct_ordering INTEGER, mct_photo TEXT, mct_typeid INTEGER, mct_rowid INTEGER, mct_pid INTEGER);
CREATE TABLE subcategories (sct_id INTEGER PRIMARY KEY, sct_mct_id INTEGER, sct_title TEXT, sct_ordering INTEGER, sct_photo TEXT, sct_scg_id INTEGER);
CREATE TABLE subcategories_group (scg_id INTEGER PRIMARY KEY, scg_title TEXT, scg_ordering INTEGER, scg_type INTEGER);
CREATE TABLE tag_maingroups (wcm_id INTEGER PRIMARY KEY, wcm_title TEXT, wcm_ordering INTEGER);
CREATE TABLE tag_groups (wgr_id INTEGER PRIMARY KEY, wgr_title TEXT, wgr_photo TEXT, wgr_wcm_id INTEGER, wgr_ordering INTEGER, wgr_type INTEGER, wgr_ntype INTEGER, wgr_myfave INTEGER DEFAULT 0);
CREATE TABLE robot (rob_id INTEGER PRIMARY KEY, rob_sct_id INTEGER, rob_sit_id INTEGER, num INTEGER, tnum INTEGER);
CREATE TABLE myrobot (rob_id INTEGER PRIMARY KEY, rob_sct_id INTEGER, rob_sit_id INTEGER);
CREATE TABLE article (id INTEGER PRIMARY KEY, title TEXT, stitle TEXT, des TEXT, cdate TEXT, edate TEXT, photo TEXT, config TEXT);
CREATE TABLE dashboard (id INTEGER PRIMARY KEY, cdate TEXT);
CREATE TABLE setting (id INTEGER PRIMARY KEY, user TEXT, pass TEXT, published INTEGER DEFAULT 0, name TEXT, semat TEXT, share INTEGER DEFAULT 0, ostan TEXT, city INTEGER DEFAULT 0, ll TEXT, p2 TEXT, vw INTEGER DEFAULT 0);
CREATE TABLE updatetb (name TEXT PRIMARY KEY, edate TEXT NOT NULL);
CREATE TABLE ostan (ost_id INTEGER PRIMARY KEY, ost_title TEXT);
CREATE TABLE city (cty_id INTEGER PRIMARY KEY, cty_ost_id INTEGER, cty_title TEXT, cty_lat TEXT, cty_lon TEXT);
-- No user yet: GetUser then opens Register, and city 0 falls back to 151 (Tehran).
INSERT INTO setting (id, city) VALUES (1, 0);
-- Sync names as the code writes them (maincatecories as spelt in Login); an old date asks the server for everything.
INSERT INTO updatetb (name, edate) VALUES
('maincatecories', '2000-01-01T00:00:00.000Z'),
('subcategories', '2000-01-01T00:00:00.000Z'),
('site', '2000-01-01T00:00:00.000Z'),
('article', '2000-01-01T00:00:00.000Z'),
('tag_groups', '2000-01-01T00:00:00.000Z'),
('tag_maingroups', '2000-01-01T00:00:00.000Z'),
('subcategories_group', '2000-01-01T00:00:00.000Z');
-- Iran's 31 provinces.
INSERT INTO ostan (ost_id, ost_title) VALUES
(1, 'آذربایجان شرقی'),
(2, 'آذربایجان غربی'),
(3, 'اردبیل'),
(4, 'اصفهان'),
(5, 'البرز'),
(6, 'ایلام'),
(7, 'بوشهر'),
(8, 'تهران'),
(9, 'چهارمحال و بختیاری'),
(10, 'خراسان جنوبی'),
(11, 'خراسان رضوی'),
(12, 'خراسان شمالی'),
(13, 'خوزستان'),
(14, 'زنجان'),
(15, 'سمنان'),
(16, 'سیستان و بلوچستان'),
(17, 'فارس'),
(18, 'قزوین'),
(19, 'قم'),
(20, 'کردستان'),
(21, 'کرمان'),
(22, 'کرمانشاه'),
(23, 'کهگیلویه و بویراحمد'),
(24, 'گلستان'),
(25, 'گیلان'),
(26, 'لرستان'),
(27, 'مازندران'),
(28, 'مرکزی'),
(29, 'هرمزگان'),
(30, 'همدان'),
(31, 'یزد');
-- Each province's capital (cty_id = 143 + ost_id, so Tehran, the default city, is 151), then a few more cities.
INSERT INTO city (cty_id, cty_ost_id, cty_title, cty_lat, cty_lon) VALUES
(144, 1, 'تبریز', '38.08', '46.29'),
(145, 2, 'ارومیه', '37.55', '45.08'),
(146, 3, 'اردبیل', '38.25', '48.29'),
(147, 4, 'اصفهان', '32.65', '51.67'),
(148, 5, 'کرج', '35.84', '50.94'),
(149, 6, 'ایلام', '33.64', '46.42'),
(150, 7, 'بوشهر', '28.97', '50.84'),
(151, 8, 'تهران', '35.69', '51.39'),
(152, 9, 'شهرکرد', '32.33', '50.86'),
(153, 10, 'بیرجند', '32.87', '59.22'),
(154, 11, 'مشهد', '36.30', '59.61'),
(155, 12, 'بجنورد', '37.47', '57.33'),
(156, 13, 'اهواز', '31.32', '48.67'),
(157, 14, 'زنجان', '36.68', '48.48'),
(158, 15, 'سمنان', '35.58', '53.39'),
(159, 16, 'زاهدان', '29.50', '60.86'),
(160, 17, 'شیراز', '29.59', '52.58'),
(161, 18, 'قزوین', '36.27', '50.00'),
(162, 19, 'قم', '34.64', '50.88'),
(163, 20, 'سنندج', '35.31', '47.00'),
(164, 21, 'کرمان', '30.28', '57.08'),
(165, 22, 'کرمانشاه', '34.31', '47.07'),
(166, 23, 'یاسوج', '30.67', '51.59'),
(167, 24, 'گرگان', '36.84', '54.44'),
(168, 25, 'رشت', '37.28', '49.58'),
(169, 26, 'خرم آباد', '33.49', '48.36'),
(170, 27, 'ساری', '36.56', '53.06'),
(171, 28, 'اراک', '34.09', '49.69'),
(172, 29, 'بندرعباس', '27.18', '56.27'),
(173, 30, 'همدان', '34.80', '48.51'),
(174, 31, 'یزد', '31.90', '54.37'),
(175, 4, 'کاشان', '33.98', '51.44'),
(176, 11, 'نیشابور', '36.21', '58.80'),
(177, 13, 'آبادان', '30.34', '48.30'),
(178, 16, 'چابهار', '25.29', '60.64');
