create table Server (
 id BIGINT PRIMARY KEY,
 name VARCHAR,
 host VARCHAR,
 port INT,
 sslPort INT,
 priority INT,
 requiresAuthentication BOOLEAN,
 useSsl BOOLEAN,
 username VARCHAR,
 password VARCHAR,
 valid BOOLEAN,
 maximumConnections INT,
 bandwidthThrottled BOOLEAN,
 throttledRateInKbps INT
);
insert into Server (id, name, host, port, sslPort, priority, requiresAuthentication, useSsl, valid, maximumConnections, bandwidthThrottled, throttledRateInKbps) values (0, 'Primary', 'localhost', 119, 563, 1, true, true, false, 10, false, 0);
create table UserConfiguration (
 userId BIGINT PRIMARY KEY,
 tempDirectory VARCHAR,
 downloadDirectory VARCHAR,
 directoryPerSubject BOOLEAN,
 directoryPerNewsgroup BOOLEAN,
 userName VARCHAR,
 userEmail VARCHAR,
 autoUnpackRar BOOLEAN,
 recoverFilesAfterDownload BOOLEAN,
 preferredFontDelta INT,
 deleteRarPartsAfterDecode BOOLEAN
);
create table locale (
 locale_language VARCHAR
);
create table blocklist (
 userId BIGINT,
 keyword VARCHAR,
 authorOrSubject VARCHAR,
 newsgroupName VARCHAR
);
create table Newsgroup (
 name VARCHAR PRIMARY KEY,
 articleCountEstimate BIGINT,
 lowArticleIndex BIGINT,
 highArticleIndex BIGINT,
 lastUpdated TIMESTAMP
);
create table OverviewRange (
 newsgroupName VARCHAR,
 lowArticleIndex BIGINT,
 highArticleIndex BIGINT,
 retrieved DATE,
 PRIMARY KEY (newsgroupName, lowArticleIndex)
);
create table NewsgroupList (
 lastUpdated TIMESTAMP
);
create table Subscription (
 newsgroupName VARCHAR PRIMARY KEY,
 offlineReadingEnabled BOOLEAN,
 folderId BIGINT
);
create table SubscriptionFolder (
 id BIGINT AUTO_INCREMENT PRIMARY KEY,
 name VARCHAR,
 parentId BIGINT
);
create table SampledData (
 newsgroupName VARCHAR PRIMARY KEY,
 sampledDate TIMESTAMP
);
create table PostDateAssociation (
 newsgroupName VARCHAR,
 articleIndex BIGINT,
 postedDate TIMESTAMP,
 PRIMARY KEY (newsgroupName, articleIndex),
 FOREIGN KEY (newsgroupName) REFERENCES SampledData (newsgroupName) ON DELETE CASCADE
);
create table Task (
 id BIGINT PRIMARY KEY,
 className VARCHAR,
 status INT,
 priorityOrder INT,
 startDate TIMESTAMP,
 finishDate TIMESTAMP,
 parameters CLOB
);
create sequence taskidseq;
create table TaskParameterMap (
 taskId BIGINT,
 key VARCHAR,
 value VARCHAR,
 PRIMARY KEY (taskId, key)
);
create table ActiveJob (
 id BIGINT PRIMARY KEY,
 jobType VARCHAR,
 jobParameters BLOB,
 isPaused BOOLEAN,
 index INT
);
create table CompletedJob (
 id BIGINT PRIMARY KEY,
 jobType VARCHAR,
 jobParameters BLOB,
 jobState VARCHAR,
 completionDate TIMESTAMP
);
create sequence CompletedJobIdSeq;
create table CompletedJobResultsMap (
 completedJobId BIGINT,
 resultKey VARCHAR,
 resultValue VARCHAR
);
create table BinaryContent (
 id BIGINT PRIMARY KEY,
 contentIdentifierHash BIGINT,
 name VARCHAR,
 type INT,
 newsgroupName VARCHAR,
 author VARCHAR,
 postedDate TIMESTAMP,
 junkScore INT,
 expectedFiles INT,
 foundFiles OTHER,
 bytes BIGINT,
 hasBeenRead BOOLEAN
);
create sequence binarycontentidseq;
create table BinaryContentHeader (
 binaryContentId BIGINT,
 headerKey VARCHAR,
 headerValue VARCHAR
);
create table LastProcessedContent (
 binaryContentId BIGINT,
 filename VARCHAR
);
create table BinaryFile (
 id BIGINT PRIMARY KEY,
 binaryContentId BIGINT,
 fileIdentifierHash BIGINT,
 name VARCHAR,
 decodedFilePath VARCHAR,
 type INT,
 expectedParts INT,
 foundParts OTHER,
 bytes BIGINT
);
create sequence binaryfileidseq;
create table binaryAssociatedText (
 binaryFileID BIGINT PRIMARY KEY,
 text CLOB
);
create table BinaryPart (
 messageId VARCHAR PRIMARY KEY,
 newsgroupName VARCHAR,
 partNum BIGINT,
 postedDate TIMESTAMP,
 binaryFileId BIGINT,
 bytes BIGINT
);
create table Message (
 messageId VARCHAR,
 newsgroupName VARCHAR,
 subject VARCHAR,
 postedDate TIMESTAMP,
 authorName VARCHAR,
 authorEmail VARCHAR,
 author VARCHAR,
 bytes BIGINT,
 lines INT,
 hasBeenRead BOOLEAN,
 parentAvailable BOOLEAN,
 parentReference VARCHAR,
 junkScore INT,
 expectedFiles INT,
 type INT,
 PRIMARY KEY (messageId, newsgroupName)
);
create table MessageHeader (
 messageId VARCHAR,
 newsgroupName VARCHAR,
 headerKey VARCHAR,
 headerValue VARCHAR,
 PRIMARY KEY (messageId, newsgroupName, headerKey)
);
create table MessageBody (
 messageId VARCHAR,
 newsgroupName VARCHAR,
 body CLOB,
 PRIMARY KEY (messageId, newsgroupName)
);
create table MessageAttachment (
 messageId VARCHAR,
 newsgroupName VARCHAR,
 messageAttachmentSequence INT,
 attachmentName VARCHAR,
 attachment BLOB,
 attachmentFileLocation VARCHAR,
 PRIMARY KEY (messageId, newsgroupName, messageAttachmentSequence)
);
create table Node (
 id BIGINT PRIMARY KEY,
 displaySubject VARCHAR,
 displayDate TIMESTAMP,
 contentType VARCHAR,
 numberOfExpectedElements BIGINT,
 groupName VARCHAR,
 contentInfoFromSubject VARCHAR,
 poster VARCHAR,
 parent_id BIGINT,
 numberOfChildren INT NOT NULL,
 numberOfUnreadChildren INT NOT NULL,
 hasBeenRead BOOLEAN NOT NULL,
 expectedSize BIGINT,
 allArticlesAvailable BOOLEAN NOT NULL,
 hasBeenDownloaded BOOLEAN NOT NULL,
 latestChildDate TIMESTAMP,
 parentMessageId VARCHAR,
 UNIQUE (contentInfoFromSubject, groupName, poster),
 FOREIGN KEY (parent_id) REFERENCES Node (id) ON DELETE CASCADE
);
create table Element (
 id BIGINT PRIMARY KEY,
 node_id BIGINT,
 name VARCHAR,
 hasBeenDownloaded BOOLEAN NOT NULL,
 numberOfExpectedArticles BIGINT,
 numberOfAvailableArticles BIGINT,
 FOREIGN KEY (node_id) REFERENCES Node (id) ON DELETE CASCADE
);
create table elementToMessageId (
 Element_id BIGINT NOT NULL,
 messageId VARCHAR,
 ordinal INT NOT NULL,
 PRIMARY KEY (Element_id, ordinal),
 FOREIGN KEY (Element_id) REFERENCES Element (id) ON DELETE CASCADE
);
create table NodeProcessedContent (
 nodeId BIGINT NOT NULL,
 elementId BIGINT,
 fileName VARCHAR,
 type VARCHAR,
 FOREIGN KEY (nodeId) REFERENCES Node (id) ON DELETE CASCADE
);
create table TidBit (
 id BIGINT PRIMARY KEY,
 name VARCHAR UNIQUE,
 value VARCHAR
);
create table SearchHistoryImpl (
 id BIGINT PRIMARY KEY,
 searchString VARCHAR,
 timestamp BIGINT
);
create table databaseVersion (
 iterationcode INT
);
insert into databaseVersion (iterationcode) values (0);
