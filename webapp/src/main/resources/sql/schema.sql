-- Schema del database di prova (HSQLDB in modalita' Oracle, tipo DB ORAX):
-- solo le tabelle e le colonne che usa l'SQL dei moduli in build.

-- ISAS (004 isas2, 009 dbinterf2)
CREATE TABLE isas_conf (conf_kproc VARCHAR(20) NOT NULL, conf_key VARCHAR(40) NOT NULL, conf_txt VARCHAR(255), conf_num NUMERIC(12,2), PRIMARY KEY (conf_kproc, conf_key));
CREATE TABLE isas_user (isas_uid INTEGER NOT NULL PRIMARY KEY, isas_kuser VARCHAR(30) NOT NULL, isas_pwd VARCHAR(64), isas_descr VARCHAR(80), pwd_last_change DATE);
CREATE TABLE isas_user_dn (isas_uid INTEGER NOT NULL, isas_dn VARCHAR(255) NOT NULL);
CREATE TABLE isas_group (isas_gid INTEGER NOT NULL PRIMARY KEY, isas_descr VARCHAR(80));
CREATE TABLE isas_wgroup (isas_uid INTEGER NOT NULL, isas_gid INTEGER NOT NULL, PRIMARY KEY (isas_uid, isas_gid));
CREATE TABLE isas_proc (isas_pid INTEGER NOT NULL PRIMARY KEY, isas_kproc VARCHAR(20) NOT NULL, isas_uid INTEGER, isas_gid INTEGER, isas_descr VARCHAR(80));
CREATE TABLE isas_procuser (isas_pid INTEGER NOT NULL, isas_uid INTEGER NOT NULL, isas_gid INTEGER, isas_umask CHAR(9), last_login DATE, PRIMARY KEY (isas_pid, isas_uid));
CREATE TABLE isas_procprof (isas_pid INTEGER NOT NULL, isas_profid INTEGER NOT NULL, isas_kfunc VARCHAR(30) NOT NULL, isas_kserv VARCHAR(30) NOT NULL);
CREATE TABLE isas_userprof (isas_pid INTEGER NOT NULL, isas_uid INTEGER NOT NULL, isas_profid INTEGER NOT NULL);
CREATE TABLE isas_db (isas_dbid INTEGER NOT NULL PRIMARY KEY, isas_dbtype VARCHAR(10));
CREATE TABLE isas_db_jdbc (isas_dbid INTEGER NOT NULL PRIMARY KEY, isas_driver VARCHAR(100), isas_url VARCHAR(255));
CREATE TABLE isas_db_jee (isas_dbid INTEGER NOT NULL PRIMARY KEY, isas_dsn VARCHAR(100), isas_dbuser VARCHAR(30), isas_dbpwd VARCHAR(30));
CREATE TABLE isas_procdb (isas_pid INTEGER NOT NULL, isas_dbid INTEGER NOT NULL, isas_default CHAR(1));
CREATE TABLE isas_log (dt DATE, tempo DECIMAL(15), isas_kuser VARCHAR(30), op VARCHAR(10), descr VARCHAR(4000));
CREATE TABLE isas_access (kuser VARCHAR(30), myid INTEGER, kproc VARCHAR(20), login_dt DATE, login_time VARCHAR(8), logout_dt DATE, logout_time VARCHAR(8), login_type VARCHAR(2), ip_address VARCHAR(40));
CREATE TABLE chiavi_libere (nome_chiave VARCHAR(30) NOT NULL PRIMARY KEY, val_libero INTEGER);

-- 012 pdfbollettino (gestBollettinoEJB): configurazione SINS, parametri del bollettino per tipo, numero del documento
CREATE TABLE conf (conf_kproc VARCHAR(20) NOT NULL, conf_key VARCHAR(40) NOT NULL, conf_txt VARCHAR(255), PRIMARY KEY (conf_kproc, conf_key));
CREATE TABLE tab_param_bollettino (tipo_bollettino INTEGER NOT NULL PRIMARY KEY, url_pdfservice VARCHAR(255), conto_postel VARCHAR(20), cod_cliente VARCHAR(18), int_conto_postel1 VARCHAR(80), int_conto_postel2 VARCHAR(80), causale VARCHAR(120), imp_sped_postel NUMERIC(10,2), imp_segr_postel NUMERIC(10,2));
CREATE SEQUENCE SEQ_ID_BOLL START WITH 1;

-- 013 sinssnt, 014 sinssnt, 015 millewin (issue 9): conti economici (J26), RSA (J27), piani contributivi (J28),
-- quote dei servizi (J29), autorizzazioni (J30), casi AD/RSA ed eventi (J31, J32), import MMG (J33)
CREATE TABLE sussidi (codice_suss VARCHAR(10) NOT NULL PRIMARY KEY, capitolo_suss VARCHAR(10));
CREATE TABLE contributi (cod_contrib VARCHAR(10) NOT NULL, progressivo INTEGER NOT NULL, n_cartella INTEGER, cod_comune_auto VARCHAR(10), PRIMARY KEY (cod_contrib, progressivo));
CREATE TABLE co_economici (eco_anno VARCHAR(4) NOT NULL, eco_codice VARCHAR(10) NOT NULL, eco_comune VARCHAR(10) NOT NULL, eco_descri VARCHAR(80), eco_socsan VARCHAR(1), eco_budget NUMERIC(15,2), eco_impegn NUMERIC(15,2), eco_liquid NUMERIC(15,2), PRIMARY KEY (eco_anno, eco_codice, eco_comune));
CREATE TABLE co_ecoimpegni (imp_anno VARCHAR(4) NOT NULL, imp_codice VARCHAR(10) NOT NULL, imp_comune VARCHAR(10) NOT NULL, imp_progr INTEGER NOT NULL, imp_data DATE, imp_descr VARCHAR(80), imp_budget NUMERIC(15,2), imp_liquidato NUMERIC(15,2), PRIMARY KEY (imp_anno, imp_codice, imp_comune, imp_progr));
CREATE TABLE eco_movimenti (mov_progr INTEGER NOT NULL PRIMARY KEY, mov_anno VARCHAR(4), mov_conto VARCHAR(10), mov_ccosto VARCHAR(10), mov_impprogr VARCHAR(10), mov_tipo VARCHAR(1), n_cartella VARCHAR(10), ass_n_progetto VARCHAR(10), ass_cod_obbiettivo VARCHAR(10), ass_n_obbiettivo VARCHAR(10), ass_n_intervento VARCHAR(10), rg_data_variazione DATE, rp_data_variazione DATE, co_cod_contrib VARCHAR(10), co_progressivo VARCHAR(10), ric_codist VARCHAR(10), ric_datric DATE, n_ricovero VARCHAR(10), mov_tipo_importo VARCHAR(1), mov_importo NUMERIC(15,2), mov_data DATE, mov_ora VARCHAR(8), mov_kuser VARCHAR(30));
CREATE SEQUENCE SEQ_ECOMOV START WITH 1;

-- 003 seldelor (webhs): esami, assistiti, operatori, risultati, permessi, documenti e loro archivio
CREATE TABLE tipo_accertamento (tipo_accertamento_cod VARCHAR(20) NOT NULL PRIMARY KEY, tipo_accertamento_des VARCHAR(100));
CREATE TABLE struttura (struttura_cod VARCHAR(20) NOT NULL PRIMARY KEY, struttura_des VARCHAR(100));
CREATE TABLE qualifica (qualifica_cod VARCHAR(20) NOT NULL PRIMARY KEY, qualifica_des VARCHAR(100));
CREATE TABLE operatore (operatore_codfis VARCHAR(16) NOT NULL PRIMARY KEY, operatore_nome VARCHAR(50), operatore_cognome VARCHAR(50), operatore_istat_qualifica VARCHAR(20));
CREATE TABLE comune (comune_cod VARCHAR(6) NOT NULL PRIMARY KEY, comune_des VARCHAR(100));
CREATE TABLE assistito (assistito_codfis VARCHAR(16) NOT NULL PRIMARY KEY, assistito_nome VARCHAR(50), assistito_cognome VARCHAR(50), assistito_sesso CHAR(1), assistito_data_nas DATE, assistito_istat_comune_nas VARCHAR(6));
CREATE TABLE accertamento (accertamento_id VARCHAR(30) NOT NULL PRIMARY KEY, accertamento_data DATE, acc_struttura_cod VARCHAR(20), acc_tipo_accertamento_cod VARCHAR(20), acc_assistito_codfis VARCHAR(16), acc_operatore_codfis VARCHAR(16), acc_evento_sociosan_des VARCHAR(255));
CREATE TABLE risultato (risultato_id INTEGER NOT NULL, ris_accertamento_id VARCHAR(30) NOT NULL, ris_descrizione VARCHAR(255), PRIMARY KEY (risultato_id, ris_accertamento_id));
CREATE TABLE permesso (accertamento_id VARCHAR(30) NOT NULL PRIMARY KEY, jisas_uid INTEGER, jisas_gid INTEGER, jisas_mask CHAR(9));
CREATE SEQUENCE documento_seq START WITH 1;
CREATE TABLE documento (documento_id INTEGER GENERATED BY DEFAULT AS SEQUENCE documento_seq PRIMARY KEY, doc_accertamento_id VARCHAR(30), doc_descrizione VARCHAR(255), doc_estensione VARCHAR(20), doc_url VARCHAR(255), doc_size INTEGER);
CREATE TABLE storage (file_id VARCHAR(64) NOT NULL PRIMARY KEY, bytes BLOB);
